/*
 * Exposes the framework's cache container manager to Spring's cache abstraction. Containers
 * injected through setCaches are handed to the base class by loadCacheContainers. Spring's
 * getCache and getCacheNames then delegate to the base-class lookups.
 */
package com.sydanex.framework.spring.cache;

import com.sydanex.framework.core.cache.container.AbstractCacheContainerManager;

import java.util.Collection;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class SpringCacheManager extends AbstractCacheContainerManager implements CacheManager {

    private Collection<? extends SpringCacheContainer> caches;

    public void setCaches(Collection<? extends SpringCacheContainer> caches) {
        this.caches = caches;
    }
    
    /**
     * 获取缓存容器
     */
    @Override
    public Cache getCache(String name) {
        // The container found by name must implement SpringCacheContainer, otherwise the cast
        // throws ClassCastException; a null result passes through the cast unchanged.
        return (SpringCacheContainer)this.getCacheContainerDirect(name);
    }

    /**
     * 加载缓存容器
     */
    @Override
    public Collection<? extends SpringCacheContainer> loadCacheContainers() {
        return caches;
    }

    /**
     * 获取缓存名称
     */
    @Override
    public Collection<String> getCacheNames() {
        return this.getCacheContainerNames();
    }
}
