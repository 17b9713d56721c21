/*
 * Declares sync, which takes an operation name and its arguments.
 */
package com.sydanex.framework.core.cache.container;

/**
 * 
 * @Description 分布式缓存容器
 */
public interface DistributedCacheContainer {
	
	void  sync(String operation,Object... args);
}
