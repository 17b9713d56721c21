package com.sydanex.framework.core.cache.container;

import java.util.Map;

/**
 * Command names used when container operations are synchronised.
 */
public interface CacheContainer {
	
	public final static String CONTAINER_OPERATE_CMD_PUT = "CONTAINER_OPERATE_CMD_PUT";
	
	public final static String CONTAINER_OPERATE_CMD_REMOVE = "CONTAINER_OPERATE_CMD_REMOVE";
	
	public final static String CONTAINER_OPERATE_CMD_CLEAR = "CONTAINER_OPERATE_CMD_CLEAR";

	/**
	 * 向缓存容器加入一个值，在加入时会刷新该缓存对象的有效期
	 * @param key 缓存的key值，通过类型判断是否需要序列化成字符串
	 * @param value 缓存的value值,通过类型判断是否需要序列化成字符串
	 * @param expireTime 有效期
	 */
	void put(Object key, Object value,long expireTime);
	
	/**
	 * 向缓存容器加入一个值，使用默认的有效期
	 * @param key 缓存的key值，通过类型判断是否需要序列化成字符串
	 * @param value 缓存的value值,通过类型判断是否需要序列化成字符串
	 */
	void put(Object key, Object value);
	
	/**
	 * 从缓存容器中获取key的值，如果找不到，返回null
	 * @param key 缓存的key值，通过类型判断是否需要序列化成字符串
	 * @return 如果找不到，返回null
	 */
	Object getValue(Object key);
	
	/**
	 * 从缓存容器中删除key对应的值
	 * @param key 缓存的key值，通过类型判断是否需要序列化成字符串
	 */
	void remove(Object key);
	
	/**
	 * 清空整个缓存容器
	 */
	void clear();
	
	/**
	 * 获取该容器对象的标识
	 * @return
	 */
	String getName();
	
	/**
	 * 向缓存中加入多条数据
	 * @param multiKeyValueMap 键值对的map
	 */
	void putMulti(Map<? extends Object,? extends Object> multiKeyValueMap);
	
	/**
	 * 向缓存中加入多条数据
	 * @param multiKeyValueMap 键值对的map
	 * @param expireTime 有效期
	 */
	void putMulti(Map<? extends Object,? extends Object> multiKeyValueMap,long expireTime);
	
	/**
	 * 从缓存获取多个key的值
	 * @param keys key的集合
	 * @return 键值对的map
	 */
	Map<Object,Object> getValueMulti(Object... keys);
	
	/**
	 * 从缓存中删除多个key
	 * @param keys key的集合
	 */
	void removeMulti(Object... keys);
}
