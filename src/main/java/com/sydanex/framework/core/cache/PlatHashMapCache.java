/*
 * In-memory cache container that keeps timed entries in three parallel lists sorted by ascending
 * deadline, and untimed entries in a HashMap. Index i in keys, values and expireTimes describes
 * the same entry, so each insert or removal touches all three at one index. A timed put first
 * drops any older copy of the key from both stores, then finds its slot by binary search over
 * expireTimes. Lookups scan the key list and drop an expired entry when they read it; all methods
 * lock on the instance.
 */
package com.sydanex.framework.core.cache;

import com.sydanex.framework.core.cache.container.AbstractCacheContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单map缓存容器，有加锁方法put相比concurrentHashMap更快，get稍微慢点
 *
 */
public class PlatHashMapCache extends AbstractCacheContainer {

    private List<Object> values = new ArrayList<Object>(0);
    private List<Object> keys = new ArrayList<Object>(0);
    private List<Long> expireTimes = new ArrayList<Long>(0);
    private Map<Object, Object> noExpiredData = new HashMap<Object,
            Object>(0);

    public PlatHashMapCache() {
        super();
    }

    public PlatHashMapCache(String name, String connMark) {
        super(name, connMark);
    }

    @Override
    public synchronized Object getValue(Object key) {
        Object value = null;
        if (keys.contains(key)) {// 当前缓存属于可能过期的
            int index = keys.indexOf(key);
            long currentTime = System.currentTimeMillis();
            // An entry is live only while its deadline is strictly later than now; at equality it
            // counts as expired and is removed.
            if (expireTimes.get(index) > currentTime) {// 当前没有过期
                value = values.get(index);
            }else{//过期了，需要进行移除
                keys.remove(index);
                values.remove(index);
                expireTimes.remove(index);
            }
        } else {
            value = noExpiredData.get(key);
        }
        return value;
    }

    @Override
    public synchronized void put(Object key, Object value) {
        // Drops a timed copy of the key first, since getValue checks the timed lists before the
        // map and would otherwise keep returning the old value.
        if (keys.contains(key)) {
            int index = keys.indexOf(key);
            keys.remove(index);
            values.remove(index);
            expireTimes.remove(index);
        }
        noExpiredData.put(key, value);
    }

    @Override
    public synchronized void remove(Object key) {
        // The timed lists are tried first and the map only when the key is not timed; the puts
        // keep each key in one store, so one branch suffices.
        if (keys.contains(key)) {
            int index = keys.indexOf(key);
            keys.remove(index);
            values.remove(index);
            expireTimes.remove(index);
        }else{
            noExpiredData.remove(key);
        }
    }

    @Override
    public synchronized void clear() {
        keys.clear();
        values.clear();
        expireTimes.clear();
        noExpiredData.clear();
    }

    @Override
    public synchronized void put(Object key, Object value, long expireTime) {
        if (expireTime > 0) {
            // 移除同一key的旧数据，避免重复
            if (keys.contains(key)) {
                int oldIndex = keys.indexOf(key);
                keys.remove(oldIndex);
                values.remove(oldIndex);
                expireTimes.remove(oldIndex);
            }
            noExpiredData.remove(key);
            // Absolute deadline in milliseconds; when the lists are empty the entry goes at index
            // 0 without a search.
            long time = System.currentTimeMillis() + expireTime;
            int index = 0;
            if (values.size() > 0) {
                index = calculateIndex(time, 0, values.size() - 1);
            }
            put(key, value, time, index);
        }
    }

    private synchronized void put(Object key, Object value, long expireTime,
                   int index) {
        keys.add(index, key);
        values.add(index, value);
        expireTimes.add(index, expireTime);
    }

    /**
     * 二分查找新过期时间在按过期时间升序排列的列表中的插入位置
     */
    private synchronized int calculateIndex(long time, int sIndex, int eIndex) {
        int index = 0;
        long sTime = 0;
        long eTime = 0;
        if (sIndex == eIndex) {
            sTime = expireTimes.get(sIndex);
            index = sIndex;
            if (time >= sTime) {
                index = sIndex + 1;
            }
            return index;
        }
        sTime = expireTimes.get(sIndex);
        eTime = expireTimes.get(eIndex);
        // Example with deadlines [100, 200, 300] and time 250: both ends bracket 250, so
        // mid=(0+2+1)/2=1 holds 200<250 and the search recurses on [2,2]. There 300>250 gives
        // index 2, making the list [100, 200, 250, 300].
        if (sTime < time && eTime > time) {
            int midIndex = (sIndex + eIndex + 1) / 2;
            int newSindex = sIndex;
            int newEindex = eIndex;
            long midTime = expireTimes.get(midIndex);
            if (midTime < time) {
                newSindex = midIndex + 1;
                index = calculateIndex(time, newSindex, newEindex);
            } else if (midTime == time) {
                index = midIndex + 1;// 为了保证之前放置的缓存在相同过期时间的最前面。
            } else {
                newEindex = midIndex - 1;
                index = calculateIndex(time, newSindex, newEindex);
            }
        } else {
            // Outside or touching the range: before the start keeps sIndex, equal to the start
            // goes just after it, and at or past the end goes after eIndex, e.g. 400 against [100,
            // 200, 300] gives 3.
            index = sIndex;
            if (sTime == time) {
                index = sIndex + 1;
            } else if (eTime <= time) {
                index = eIndex + 1;
            }
        }
        return index;
    }
}
