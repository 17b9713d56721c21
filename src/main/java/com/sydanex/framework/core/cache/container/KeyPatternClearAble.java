/*
 * Adds clearing of entries by a key pattern to a cache.
 */
package com.sydanex.framework.core.cache.container;

/**
 * 
 * @Description 具有模式缓存清理功能的缓存接口
 */
public interface KeyPatternClearAble {
	
	void clear(String keyPattern);
}
