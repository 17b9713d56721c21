/*
 * In-memory cache container that keeps entries with an expiry apart from entries without one.
 * Timed entries live in mayExpiredData, with their absolute deadline under the same key in
 * expireTimes; untimed entries live in noExpiredData. Every method is synchronized, and each put
 * clears the key from the other store, so a key sits in at most one store. Expired entries are
 * dropped only when getValue finds them.
 */
package com.sydanex.framework.core.cache;

import com.sydanex.framework.core.cache.container.AbstractCacheContainer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 简单map缓存容器 get比较快，由于为了防止并发异常 put较慢
 *
 */
public class PlatConcurrentMapCache extends AbstractCacheContainer {

    private ConcurrentMap<Object, Long> expireTimes = new
            ConcurrentHashMap<Object, Long>(0);
    private ConcurrentMap<Object, Object> mayExpiredData = new
            ConcurrentHashMap<Object, Object>(0);
    private ConcurrentMap<Object, Object> noExpiredData = new
            ConcurrentHashMap<Object, Object>(0);

    public PlatConcurrentMapCache() {
        super();
    }

    public PlatConcurrentMapCache(String name, String connMark) {
        super(name, connMark);
    }

    @Override
    public synchronized void put(Object key, Object value, long expireTime) {
        // An expireTime of zero or less stores nothing and leaves any existing entry for the key
        // in place.
        if (expireTime > 0) {
            // Turns the duration into a deadline, e.g. now=1000 and expireTime=500 give 1500, and
            // the value is readable only while the clock is below 1500.
            long maxExpireTime = System.currentTimeMillis() + expireTime;
            noExpiredData.remove(key);
            mayExpiredData.put(key, value);
            expireTimes.put(key, maxExpireTime);
        }
    }

    @Override
    public synchronized Object getValue(Object key) {
        Object value = null;
        if (mayExpiredData.containsKey(key)) {
            // Unboxing relies on every key in mayExpiredData also having a deadline, which puts,
            // removes, clear and expiry keep in step.
            long expireTime = expireTimes.get(key);
            long currentTime = System.currentTimeMillis();
            if (expireTime > currentTime) {
                value = mayExpiredData.get(key);
            }else{// 已过期，移除
	            mayExpiredData.remove(key);
	            expireTimes.remove(key);
            }
        } else {
            value = noExpiredData.get(key);
        }
        return value;
    }

    @Override
    public synchronized void put(Object key, Object value) {
        if (mayExpiredData.containsKey(key)) {
            mayExpiredData.remove(key);
            expireTimes.remove(key);
        }
        noExpiredData.put(key, value);
    }

    @Override
    public synchronized void remove(Object key) {
        if (mayExpiredData.containsKey(key)) {
            mayExpiredData.remove(key);
            expireTimes.remove(key);
        }
        noExpiredData.remove(key);
    }

    @Override
    public synchronized void clear() {
        mayExpiredData.clear();
        expireTimes.clear();
        noExpiredData.clear();
    }

}
