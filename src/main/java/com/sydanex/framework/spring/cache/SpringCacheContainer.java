package com.sydanex.framework.spring.cache;

import com.sydanex.framework.core.cache.container.CacheContainer;

import org.springframework.cache.Cache;

/**
 * Joins the framework cache-container contract and Spring's Cache interface, so one object can
 * serve both.
 */
public interface SpringCacheContainer extends CacheContainer, Cache {

}
