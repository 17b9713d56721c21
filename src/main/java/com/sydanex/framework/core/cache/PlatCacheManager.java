/*
 * Looks up cache containers by name; its default container name doubles as CacheUtil's default
 * category.
 */
package com.sydanex.framework.core.cache;

import com.sydanex.framework.core.cache.container.CacheContainer;

import java.util.Collection;

public interface PlatCacheManager {

	String DEFAULT_CACHE_CONTAINER_NAME = "cache-default";

	Collection<String> getCacheNames();

	/**
	 * 获取缓存容器
	 * 
	 * @param name
	 * @return
	 */
	CacheContainer getCacheContainer(String name);

}
