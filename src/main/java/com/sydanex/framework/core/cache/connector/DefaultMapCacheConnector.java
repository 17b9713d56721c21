/*
 * Connector reporting the connection-object type "Map"; each buildConnectionObj call returns a new
 * ConcurrentMapNativeCache and does not read its info argument.
 */
package com.sydanex.framework.core.cache.connector;

import com.sydanex.framework.core.cache.map.ConcurrentMapNativeCache;

public class DefaultMapCacheConnector extends AbstractCacheConnector{
	
	public DefaultMapCacheConnector(){
		
	}

	public DefaultMapCacheConnector(CacheConnectorInfoObj infoObj){
		setCacheConnectorInfoObj(infoObj);
	}
	
	public String getConnectionObjType() {
		return "Map";
	}

	public Object buildConnectionObj(CacheConnectorInfoObj infoObj) {
		return new ConcurrentMapNativeCache();
	}
}
