package com.sydanex.framework.core.cache.connector;

import com.sydanex.framework.core.obj.ResultReturnT;

/**
 * 缓存连接器 定义了连接方法,连接信息等
 */
public interface CacheConnector {

	/**
	 * 获取连接器标识，作为唯一的识别码
	 * 
	 * @return
	 */
	public String getConnectorMark();

	/**
	 * 返回连接信息
	 * 
	 * @return
	 */
	public CacheConnectorInfoObj getCacheConnectorInfoObj();

	/**
	 * 返回连接对象。 必须唯一,使用必须加synchronized锁
	 * 
	 * @return
	 */
	public Object getConnectionObj();

	/**
	 * 返回连接对象的类型
	 */
	public String getConnectionObjType();
	
	/**
	* 测试连接信息，正确性
	* @return
	*/
	public ResultReturnT<String> test();
}
