package com.sydanex.framework.core.cache.container;

import java.util.Collection;

/**
 * Containers are found by name or by the route derived from a matcher and keys.
 */
public interface CacheContainerManager {

	/**
	 * 默认的容器名称
	 */
	public static final String DEFAULT_CACHE_CONTAINER_NAME = "cache-default";
	
	/**
	 * 从缓存容器集合中获取指定的缓存容器。matcher参数如果是已存在的容器名称，则直接返回该缓存容器；
	 * 否则通过路由策略由matcher和keys得到容器名称后再查找
	 * @param matcher 可以是缓存的名称，也可以是一个系统自动转换为缓存的名称的字符串匹配
	 * @param keys 缓存使用的key，这是是缓存使用的全部key，要注意，并不只是单个key
	 * @return
	 */
	CacheContainer getCacheContainer(String matcher,Object... keys);
	
	/**
	 * 获取当前缓存容器集合中已经存在的缓存容器的名称集合
	 * @return 缓存容器的名称的集合
	 */
	Collection<String> getCacheContainerNames();
	
	/**
	 * 向缓存容器集合加入一个缓存容器对象
	 * @param infoObj 缓存容器的信息
	 */
	void addCacheContainer(ContainerInfoObj infoObj);

	/**
	 * 从缓存容器集合中移除指定名称的缓存容器
	 * @param name
	 */
	void removeCacheContainer(String name);
}
