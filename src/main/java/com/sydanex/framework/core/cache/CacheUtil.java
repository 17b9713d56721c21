/*
 * Static facade that stores, reads and deletes cached values grouped by a category string. Each
 * call either fills in the default category or passes one through. It then checks its arguments
 * and ends in one operation on a single FrameworkCache. The target is looked up again on every
 * call: the shared cache from FrameworkCacheFactory when that returns one, otherwise the local
 * cache. Rejected arguments do not throw: writes and deletes return without effect, and reads
 * return null.
 */
package com.sydanex.framework.core.cache;

import com.sydanex.framework.core.cache.nimpl.FrameworkCache;
import com.sydanex.framework.core.cache.nimpl.FrameworkCacheFactory;
import com.sydanex.framework.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CacheUtil {

	/**
	 * 放置默认分类的缓存数据（过期时间为默认值）
	 * 
	 * @param key
	 * @param value
	 */
	public static void put(String key, Object value) {
		// Uses PlatCacheManager.DEFAULT_CACHE_CONTAINER_NAME as the category, so these keys share
		// one namespace with every other default-category call.
		put(PlatCacheManager.DEFAULT_CACHE_CONTAINER_NAME, key, value);
	}

	/**
	 * 放置默认分类的一组缓存数据（多个key-value值，过期时间为默认值）
	 * 
	 * @param multiKeyValueMap
	 */
	public static void putMulti(Map<String, Object> multiKeyValueMap) {
		putMulti(PlatCacheManager.DEFAULT_CACHE_CONTAINER_NAME,
				multiKeyValueMap);
	}

	/**
	 * 放置指定分类的缓存数据（过期时间为默认值）
	 * 
	 * @param category
	 * @param key
	 * @param value
	 */
	public static void put(String category, String key, Object value) {
		// An empty category or key makes the write return without effect; a null value is not
		// rejected and travels on inside the map.
		if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
			return;
		}
		// Wraps the pair in a one-entry map so single and batch writes share one path through
		// putMulti.
		Map<String, Object> multiKeyValueMap = new HashMap<>(0);
		multiKeyValueMap.put(key, value);
		putMulti(category, multiKeyValueMap);
	}

	/**
	 * 放置指定分类的一组缓存数据（过期时间为默认值）
	 * 
	 * @param category
	 * @param multiKeyValueMap
	 */
	public static void putMulti(String category,
			Map<String, Object> multiKeyValueMap) {
		// Null or empty batches return before any cache lookup, so no cache is touched.
		if (StringUtils.isEmpty(category) || multiKeyValueMap == null
				|| multiKeyValueMap.size() == 0) {
			return;
		}
		// The shared cache is fetched on every call rather than kept, so routing can switch
		// between shared and local from one call to the next.
		FrameworkCache shareCache = FrameworkCacheFactory
				.getFrameworkShareCache();
		if (shareCache != null) {
			shareCache.putMulti(category, multiKeyValueMap);
		} else {// 分布式缓存不可用时，访问本地缓存
			FrameworkCache localCache = FrameworkCacheFactory
					.getFrameworkLocalCache();
			localCache.putMulti(category, multiKeyValueMap);
		}
	}

	/**
	 * 放置默认分类的缓存数据（并设置过期时间）
	 * 
	 * @param key
	 * @param value
	 */
	public static void put(String key, Object value, long expireTime) {
		// The timed overloads that take a category are private, so outside callers can set an
		// expiry only in the default category.
		put(PlatCacheManager.DEFAULT_CACHE_CONTAINER_NAME, key, value,
				expireTime);
	}

	/**
	 * 放置默认分类的一组缓存数据（多个key-value值，并设置过期时间）
	 * 
	 * @param multiKeyValueMap
	 */
	public static void putMulti(Map<String, Object> multiKeyValueMap,
			long expireTime) {
		putMulti(PlatCacheManager.DEFAULT_CACHE_CONTAINER_NAME,
				multiKeyValueMap, expireTime);
	}

	/**
	 * 放置指定分类的缓存数据（并设置过期时间）
	 * 
	 * @param category
	 * @param key
	 * @param value
	 * @param expireTime
	 *            过期时间,毫秒
	 */
	private static void put(String category, String key, Object value,
			long expireTime) {
		// Same guard as the untimed put; expireTime is in milliseconds and is forwarded unchanged,
		// so whether it is valid is left to the cache.
		if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
			return;
		}
		Map<String, Object> multiKeyValueMap = new HashMap<>(0);
		multiKeyValueMap.put(key, value);
		putMulti(category, multiKeyValueMap, expireTime);
	}

	/**
	 * 放置指定分类的一组缓存数据（并设置过期时间）
	 * 
	 * @param category
	 * @param multiKeyValueMap
	 * @param expireTime
	 *            过期时间,毫秒
	 */
	private static void putMulti(String category,
			Map<String, Object> multiKeyValueMap, long expireTime) {
		if (StringUtils.isEmpty(category) || multiKeyValueMap == null
				|| multiKeyValueMap.size() == 0) {
			return;
		}
		FrameworkCache shareCache = FrameworkCacheFactory
				.getFrameworkShareCache();
		if (shareCache != null) {
			// One expireTime applies to the whole batch, so every entry in the map gets the same
			// expiry.
			shareCache.putMulti(category, multiKeyValueMap, expireTime);
		} else {// 分布式缓存不可用时，访问本地缓存
			FrameworkCache localCache = FrameworkCacheFactory
					.getFrameworkLocalCache();
			localCache.putMulti(category, multiKeyValueMap, expireTime);
		}
	}

	/**
	 * 获取默认分类下的缓存数据
	 * 
	 * @param key
	 * @return value
	 */
	public static Object getValue(String key) {
		return getValue(PlatCacheManager.DEFAULT_CACHE_CONTAINER_NAME, key);
	}

	/**
	 * 返回默认分类下 key 所符合表达式的 值
	 * 
	 * @param keyPattern
	 * @return
	 */
	public static Map<String, Object> getValueByPattern(String keyPattern) {
		return getValueByPattern(PlatCacheManager.DEFAULT_CACHE_CONTAINER_NAME,
				keyPattern);
	}

	/**
	 * 获取指定分类下的缓存数据
	 * 
	 * @param category
	 * @param key
	 * @return value
	 */
	public static Object getValue(String category, String key) {
		// Reads one key through getMultiValue: getValue("c", "k") asks for {"k"} and returns that
		// map's entry for "k", or null when the map is null or lacks the key.
		if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
			return null;
		}
		Object result = null;
		Map<String, Object> resultMap = getMultiValue(category, key);
		if (resultMap != null) {
			result = resultMap.get(key);
		}
		return result;
	}

	/**
	 * 获取指定分类下的一组缓存数据
	 * 
	 * @param category
	 * @param keys
	 * @return key-value Map
	 */
	public static Map<String, Object> getMultiValue(String category,
			String... keys) {
		// No keys gives null rather than an empty map, so callers must handle null.
		if (StringUtils.isEmpty(category) || keys == null || keys.length == 0) {
			return null;
		}
		Map<String, Object> result = null;
		FrameworkCache shareCache = FrameworkCacheFactory
				.getFrameworkShareCache();
		if (shareCache != null) {
			result = shareCache.getValueMulti(category, keys);
		} else {// 分布式缓存不可用时，访问本地缓存
			FrameworkCache localCache = FrameworkCacheFactory
					.getFrameworkLocalCache();
			result = localCache.getValueMulti(category, keys);
		}
		return result;
	}

	/**
	 * 返回指定分类下 key 所符合表达式的 值
	 * 
	 * @param category
	 * @param keyPattern
	 *            支持通配符
	 * @return
	 */
	private static Map<String, Object> getValueByPattern(String category,
			String keyPattern) {
		// Which keys the pattern matches is decided by the chosen cache's getValueByPattern; this
		// check only rejects an empty category or pattern.
		if (StringUtils.isEmpty(category) || StringUtils.isEmpty(keyPattern)) {
			return null;
		}
		Map<String, Object> result = null;
		FrameworkCache shareCache = FrameworkCacheFactory
				.getFrameworkShareCache();
		if (shareCache != null) {
			result = shareCache.getValueByPattern(category, keyPattern);
		} else {// 分布式缓存不可用时，访问本地缓存
			FrameworkCache localCache = FrameworkCacheFactory
					.getFrameworkLocalCache();
			result = localCache.getValueByPattern(category, keyPattern);
		}
		return result;
	}

	/**
	 * 对默认分类下的缓存进行删除
	 * 
	 * @param keys
	 */
	public static void remove(String... keys) {
		// Calling with no keys passes an empty array, which the private remove turns into a no-op.
		remove(PlatCacheManager.DEFAULT_CACHE_CONTAINER_NAME, keys);
	}

	/**
	 * 删除默认分类下 key 所符合表达式的 值
	 * 
	 * @param keyPattern
	 */
	public static void removeByPattern(String keyPattern) {
		removeByPattern(PlatCacheManager.DEFAULT_CACHE_CONTAINER_NAME,
				keyPattern);
	}

	/**
	 * 对指定分类下的缓存进行删除
	 * 
	 * @param category
	 * @param keys
	 */
	private static void remove(String category, String... keys) {
		if (StringUtils.isEmpty(category) || keys == null || keys.length == 0) {
			return;
		}
		FrameworkCache shareCache = FrameworkCacheFactory
				.getFrameworkShareCache();
		if (shareCache != null) {
			shareCache.remove(category, keys);
		} else {// 分布式缓存不可用时，访问本地缓存
			FrameworkCache localCache = FrameworkCacheFactory
					.getFrameworkLocalCache();
			localCache.remove(category, keys);
		}
	}

	/**
	 * 删除指定分类下 key 所符合表达式的 值
	 * 
	 * @param category
	 * @param keyPattern
	 *            支持通配符
	 */
	private static void removeByPattern(String category, String keyPattern) {
		if (StringUtils.isEmpty(category) || StringUtils.isEmpty(keyPattern)) {
			return;
		}
		FrameworkCache shareCache = FrameworkCacheFactory
				.getFrameworkShareCache();
		if (shareCache != null) {
			shareCache.removeByPattern(category, keyPattern);
		} else {// 分布式缓存不可用时，访问本地缓存
			FrameworkCache localCache = FrameworkCacheFactory
					.getFrameworkLocalCache();
			localCache.removeByPattern(category, keyPattern);
		}
	}

	/**
	 * 清空所有数据
	 */
	public static void clear() {
		// Passes a null category to clear(String); how null is treated is up to the chosen cache's
		// clear method.
		clear(null);
	}

	/**
	 * 清空指定分类的数据
	 */
	public static void clear(String category) {
		// Unlike the other entry points, category is not checked here, so null or empty values
		// reach the cache unchanged.
		FrameworkCache shareCache = FrameworkCacheFactory
				.getFrameworkShareCache();
		if (shareCache != null) {
			shareCache.clear(category);
		} else {// 分布式缓存不可用时，访问本地缓存
			FrameworkCache localCache = FrameworkCacheFactory
					.getFrameworkLocalCache();
			localCache.clear(category);
		}
	}
}
