/*
 * Spring cache backed by an in-memory concurrent map, with the framework's container operations
 * added on top. Each batch method loops over its input and calls the single-key put, evict or get
 * inherited from ConcurrentMapCache, so no state exists beyond that map. The three-argument put
 * forwards to the two-argument one.
 */
package com.sydanex.framework.spring.cache.map;

import com.sydanex.framework.spring.cache.SpringCacheContainer;

import java.util.HashMap;
import java.util.Map;

import org.springframework.cache.Cache;
import org.springframework.cache.concurrent.ConcurrentMapCache;

/**
 *
 * <p>
 * Title: SpringCacheMapContainer.java
 * </p>
 * <p>
 * Description: 基于ConcurrentMapCache的缓存容器，补充了多key等操作；带过期时间的操作会忽略过期时间
 * </p>
 */
public class SpringCacheMapContainer extends ConcurrentMapCache implements SpringCacheContainer {
    /**
     * connMark is neither stored nor read; only name reaches the superclass.
     */
    public SpringCacheMapContainer(String name, String connMark) {
        super(name);
    }

    public SpringCacheMapContainer(String name) {
        super(name);
    }

    public void put(Object key, Object value, long expireTime) {
        this.put(key, value);
    }

    public void remove(Object key) {
        this.evict(key);
    }

    public Object getValue(Object key) {
        Cache.ValueWrapper value = this.get(key);
        // A stored null and an absent key both give null here, since only the wrapper's contents
        // are returned.
        return value == null ? null : value.get();
    }

    public void putMulti(Map<? extends Object, ? extends Object> multiKeyValueMap) {
        if (multiKeyValueMap == null || multiKeyValueMap.size() == 0) {
            return;
        }

        for (Map.Entry<? extends Object, ? extends Object> entry : multiKeyValueMap.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    public void putMulti(Map<? extends Object, ? extends Object> multiKeyValueMap, long expireTime) {
        if (multiKeyValueMap == null || multiKeyValueMap.size() == 0) {
            return;
        }

        for (Map.Entry<? extends Object, ? extends Object> entry : multiKeyValueMap.entrySet()) {
            this.put(entry.getKey(), entry.getValue(), expireTime);
        }
    }

    public Map<Object, Object> getValueMulti(Object... keys) {
        // Null or empty keys give null, not an empty map; otherwise every key appears in the
        // result, present or not, with null for misses, and repeated keys collapse to one entry.
        if (keys == null || keys.length == 0) {
            return null;
        }

        Map<Object, Object> result = new HashMap<Object, Object>(0);
        for (Object key : keys) {
            result.put(key, this.getValue(key));
        }
        return result;
    }

    public void removeMulti(Object... keys) {
        if (keys == null || keys.length == 0) {
            return;
        }

        for (Object key : keys) {
            this.remove(key);
        }
    }
}
