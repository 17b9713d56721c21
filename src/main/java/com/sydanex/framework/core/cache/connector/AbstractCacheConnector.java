/*
 * Base connector that holds its connection settings and builds the real connection object lazily,
 * once, through the subclass's buildConnectionObj.
 */
package com.sydanex.framework.core.cache.connector;

import com.sydanex.framework.core.obj.ResultReturnT;

/**
 * 抽象连接器
 *
 */
public abstract class AbstractCacheConnector implements CacheConnector {

	private CacheConnectorInfoObj cacheConnectorInfoObj = null;

	private Object connectionObj = null;//链接实例对象

	@Override
	public CacheConnectorInfoObj getCacheConnectorInfoObj() {
		return cacheConnectorInfoObj;
	}

	public void setCacheConnectorInfoObj(
			CacheConnectorInfoObj cacheConnectorInfoObj) {
		this.cacheConnectorInfoObj = cacheConnectorInfoObj;
		if (cacheConnectorInfoObj != null) {
			// Setting the info also maps its mark to this concrete class in ConnectorTypeManager.
			ConnectorTypeManager.getInstance().registConnectorTypeByMark(
					cacheConnectorInfoObj.getMark(), this.getClass());
		}
	}

	@Override
	public final String getConnectorMark() {
		// Requires the info object to be set first; before that the call fails with a
		// NullPointerException.
		return cacheConnectorInfoObj.getMark();
	}

	@Override
	public String getConnectionObjType() {
		return cacheConnectorInfoObj.getConnObjType();
	}

	@Override
	public final synchronized Object getConnectionObj() {
		if (connectionObj != null) {
			return connectionObj;
		}
		if (getCacheConnectorInfoObj() != null) {
			// The first non-null result is kept for later calls; a null result is not, so the next
			// call tries to build again.
			connectionObj = buildConnectionObj(getCacheConnectorInfoObj());
		}
		return connectionObj;
	}

	@Override
	public ResultReturnT<String> test() {
		return ResultReturnT.SUCCESS();
	}

	/**
	 * 通过连接信息对象创建实际连接
	 * 
	 * @param connObj
	 * @return
	 */
	public abstract Object buildConnectionObj(CacheConnectorInfoObj connObj);
}
