/*
 * Exposes a named cache container whose data lives in a ConcurrentMapNativeCache taken from a
 * connector. setConnMark resolves the connector by its mark and keeps that connector's connection
 * object. Every put, get, remove and clear then passes the container name as the group key.
 * Several containers on one connector therefore share one native cache without seeing each other's
 * entries.
 */
package com.sydanex.framework.core.cache.container;

import com.sydanex.framework.core.cache.connector.CacheConnector;
import com.sydanex.framework.core.cache.connector.CacheConnectorManager;
import com.sydanex.framework.core.cache.connector.CacheConnectorManagerFactory;
import com.sydanex.framework.core.cache.map.ConcurrentMapNativeCache;
import com.sydanex.framework.core.utils.StringUtils;

/**
 * @Description 使用指定连接器中本地map cache的缓存容器
 */
public class DefaultMapCacheContainer extends AbstractCacheContainer{
	
	ConcurrentMapNativeCache mapNativeCache = null;
	
	public DefaultMapCacheContainer() {
		super();
	}
	
	public DefaultMapCacheContainer(String cacheName, String connMark) {
		super(cacheName, connMark);
	}

	@Override
	public void setConnMark(String connMark) {
		// An empty mark falls back to the connector registered as default-cache-connector.
		if(StringUtils.isEmpty(connMark)){
			connMark = "default-cache-connector";
		}
		super.setConnMark(connMark);
		
		CacheConnectorManager connectorManager = CacheConnectorManagerFactory.getcacheConnectorManager();
		if(connectorManager !=null){
			CacheConnector connector = connectorManager.getCacheConnector(connMark);
			if(connector!=null){
				// The connector's connection object must be a ConcurrentMapNativeCache; any other
				// type fails this cast with a ClassCastException.
				this.mapNativeCache = (ConcurrentMapNativeCache)connector.getConnectionObj();
			}
		}
	}

	@Override
	public void put(Object key, Object value,long expireTime) {
		mapNativeCache.put(this.getName(), key, value,expireTime);
	}

	@Override
	public void put(Object key, Object value) {
		mapNativeCache.put(this.getName(), key, value);
	}

	@Override
	public Object getValue(Object key) {
		return mapNativeCache.getValue(this.getName(), key);
	}

	@Override
	public void remove(Object key) {
		mapNativeCache.remove(this.getName(), key);
	}

	@Override
	public void clear() {
		mapNativeCache.clear(this.getName());
	}

}
