/*
 * Redis cache container that adds nothing to its parent's storage or key layout; both constructors
 * only name it and bind its RedisTemplate through setName and setConnMark.
 */
package com.sydanex.framework.spring.cache.redis;

/**
 * 
 * <p>
 * Title: RedisTemplateGroupContainer.java
 * </p>
 * <p>
 * Description: 此类上直接使用的是RedisTemplate的key格式为：{CacheContainerName}+"::"+{CacheContainer中原形式的key}
 * </p>
 */
public class RedisTemplateGroupContainer extends RedisTemplateCacheContainer {

    public RedisTemplateGroupContainer() {
    }

    public RedisTemplateGroupContainer(String cacheName, String connMark) {
        this.setName(cacheName);
        this.setConnMark(connMark);
    }

}
