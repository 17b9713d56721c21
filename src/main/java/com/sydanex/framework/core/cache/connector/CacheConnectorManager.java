package com.sydanex.framework.core.cache.connector;

/**
 * 连接管理器，配置有所有可用的 连接器
 */
public interface CacheConnectorManager {

	/**
	 * The same value as ConnectorCons.DEFAULT_CONNECTOR_NAME. The manager code compares against
	 * the ConnectorCons constant, so the two values must be kept equal.
	 */
	String DEFAULT_CONNECTOR_NAME = "default-cache-connector";

	/**
	 * 通过标识获取连接器
	 * 
	 * @param connectorMark
	 * @return
	 */
	public CacheConnector getCacheConnector(String connectorMark);

	/**
	 * 新增一个缓存连接器
	 * 
	 * @param connector
	 *            新增的连接器
	 */
	public void addCacheConnector(CacheConnector connector);

	/**
	 * 新增一个缓存连接器
	 * 
	 * @param connObj
	 *            新增的连接信息对象
	 */
	public void addCacheConnector(CacheConnectorInfoObj connObj);

	/**
	 * 移除一个缓存连接器信息
	 * 
	 * @param connectorMark
	 */
	public void removeCacheConnector(String connectorMark);

}
