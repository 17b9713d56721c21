package com.sydanex.framework.core.cache.nimpl;

import java.util.Map;

/**
 * 框架缓存接口
 *
 */
public interface FrameworkCache {

	/**
	 * Category name for callers that have no category of their own. Implementations reject an
	 * empty category, so a default must not be blank.
	 */
	String DEFAULT_CACHE_CATEGORY = "cache-default";

	/**
	 * Command names passed to CacheSyncProcessor.sync; keep the strings stable, because every
	 * process that receives a sync message must recognize the same values.
	 */
	String LOCAL_CACHE_SYNC_CMD_PUT = "local_cache_sync_cmd_put";
	String LOCAL_CACHE_SYNC_CMD_REMOVE = "local_cache_sync_cmd_remove";
	String LOCAL_CACHE_SYNC_CMD_REMOVE_PATTERN = "local_cache_sync_cmd_remove_pattern";
	String LOCAL_CACHE_SYNC_CMD_CLEAR = "local_cache_sync_cmd_clear";

	/**
	 * 存放缓存数据，并设置最大有效时长
	 *
	 * @param category 缓存分类
	 * @param key 缓存key
	 * @param value 缓存值
	 * @param expireTime 最大有效时间 单位毫秒
	 */
	void put(String category, String key, Object value, long expireTime);

	/**
	 * 存放缓存数组数据，并设置最大有效时长
	 *
	 * @param category 缓存分类
	 * @param multiKeyValueMap 缓存key value Map对象
	 * @param expireTime 最大有效时间 单位毫秒
	 */
	void putMulti(String category, Map<String, Object> multiKeyValueMap, long expireTime);

	/**
	 * 存放缓存数据
	 *
	 * @param category 缓存分类
	 * @param key 缓存key
	 * @param value 缓存值
	 */
	void put(String category, String key, Object value);

	/**
	 * 存放缓存数组数据
	 *
	 * @param category 缓存分类
	 * @param multiKeyValueMap 缓存key value Map对象
	 */
	void putMulti(String category, Map<String, Object> multiKeyValueMap);
	
	/**
	 * 获取缓存数据
	 *
	 * @param category 缓存分类
	 * @param key 缓存key
	 * @return 缓存值
	 */
	Object getValue(String category, String key);
	
	/**
	 * 获取缓存数组数据
	 *
	 * @param category 缓存分类
	 * @param keys 缓存key
	 * @return 缓存Map值
	 */
	Map<String, Object> getValueMulti(String category, String... keys);

	/**
	 * 根据表达式获取缓存数组数据
	 *
	 * @param category 缓存分类
	 * @param keyPattern 表达式
	 * @return 缓存Map值
	 */
	Map<String, Object> getValueByPattern(String category, String keyPattern);

	/**
	 * 删除缓存数据(可多个)
	 *
	 * @param category 缓存分类
	 * @param keys 缓存key
	 */
	void remove(String category, String... keys);

	/**
	 * 删除缓存数据(使用表达式)
	 *
	 * @param category 缓存分类
	 * @param keyPattern 表达式
	 */
	void removeByPattern(String category, String keyPattern);

	/**
	 * 清空某一分类缓存数据
	 *
	 * @param category 缓存分类,传入空为清空所有缓存数据
	 */
	void clear(String category);

}
