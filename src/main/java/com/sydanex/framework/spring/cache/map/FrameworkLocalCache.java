/*
 * Keeps an in-memory cache split into categories and announces every local change to other nodes.
 * Entries that expire sit in one map, with their absolute deadlines held in a parallel map.
 * Entries without expiry sit in a third map, and each write moves its key out of the other value
 * map, so a key has at most one stored value. Expired entries are dropped lazily when getValue
 * reads them. Each public change triggers a local_cache_sync_cmd_* distributed event carrying its
 * own arguments. sync applies received events through the private overloads with isSync true,
 * which skip the trigger.
 */
package com.sydanex.framework.spring.cache.map;

import com.sydanex.framework.core.cache.nimpl.CacheSyncProcessor;
import com.sydanex.framework.core.cache.nimpl.FrameworkCache;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.event.devt.DistributeEventTrigger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component
@DependsOn("redisTemplate")
public class FrameworkLocalCache implements FrameworkCache, CacheSyncProcessor {
    /**
     * Category to key to absolute deadline in epoch milliseconds; getValue expects a deadline here
     * for every key held in mayExpiredData.
     */
    private ConcurrentHashMap<String, ConcurrentMap<String, Long>> expireTimes = new ConcurrentHashMap<>(0);
    /**
     * Category to key to value for entries that carry a deadline.
     */
    private ConcurrentHashMap<String, ConcurrentMap<String, Object>> mayExpiredData = new ConcurrentHashMap<>(0);
    /**
     * Category to key to value for entries that never expire.
     */
    private ConcurrentHashMap<String, ConcurrentMap<String, Object>> noExpiredData = new ConcurrentHashMap<>(0);

    @Override
    public synchronized void put(String category, String key, Object value, long expireTime) {
        // An empty key is dropped silently, with no event sent.
        if(StringUtils.isEmpty(key))
            return;

        // Wraps the single pair so one path stores it and one batch event is sent.
        Map<String, Object> multiKeyValueMap = new HashMap<>(0);
        multiKeyValueMap.put(key, value);

        this.putMulti(category, multiKeyValueMap, expireTime);
    }

    @Override
    public synchronized void putMulti(String category, Map<String, Object> multiKeyValueMap, long expireTime) {
        putMulti(false, category, multiKeyValueMap ,expireTime);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private synchronized void putMulti(boolean isSync,String category, Map<String, Object> multiKeyValueMap, long expireTime){
        // Nothing is stored and no event is sent for an empty category, an empty map or expireTime
        // <= 0; put(c, k, v, 0) therefore stores nothing rather than storing without expiry.
        if(StringUtils.isEmpty(category))
            return;
        if(expireTime <= 0L)
            return;

        if(multiKeyValueMap == null || multiKeyValueMap.size() == 0)
            return;

        ConcurrentMap<String,Object> mayExpiredDataMap = this.getMayExpiredData(category);

        ConcurrentMap<String, Object> noExpiredDataMap = this.getNoExpiredData(category);

        ConcurrentMap<String, Long> expireTimesMap = this.getExpireTimes(category);
        // expireTime is relative, so with now 1000 and expireTime 500 every key in this batch gets
        // deadline 1500.
        long maxExpireTime = System.currentTimeMillis() + expireTime;

        for(Map.Entry<String, Object> entry : multiKeyValueMap.entrySet()) {
            // A null value stores no value: the key then reads as null, as after a remove.
            if(entry.getValue() == null) {
                removeSingle(category, entry.getKey());
                continue;
            }
            mayExpiredDataMap.put(entry.getKey(), entry.getValue());
            expireTimesMap.put(entry.getKey(), maxExpireTime);
            // Taking the key out of the no-expiry map keeps a single stored value per key.
            noExpiredDataMap.remove(entry.getKey());
        }

        //如非同步行为，发出同步事件
        if (!isSync) {
            // The event carries the original map, including null values, and the relative
            // expireTime, so each receiver computes the deadline from its own clock.
            DistributeEventTrigger.triggerEvent("local_cache_sync_cmd_put", true, category, multiKeyValueMap, expireTime);
        }
    }

    @Override
    public synchronized void put(String category, String key, Object value) {
        if(StringUtils.isEmpty(key))
            return;

        Map<String, Object> multiKeyValueMap = new HashMap<>(0);
        multiKeyValueMap.put(key, value);

        this.putMulti(category, multiKeyValueMap);
    }

    @Override
    public synchronized void putMulti(String category, Map<String,Object> multiKeyValueMap){
        putMulti(false, category, multiKeyValueMap);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private synchronized void putMulti(boolean isSync, String category, Map<String,Object> multiKeyValueMap) {
        if(StringUtils.isEmpty(category))
            return;

        if(multiKeyValueMap == null || multiKeyValueMap.size() == 0)
            return;

        ConcurrentMap<String,Object> noExpiredDataMap = this.getNoExpiredData(category);

        ConcurrentMap<String,Object> mayExpiredDataMap = this.getMayExpiredData(category);
        ConcurrentMap<String, Long> expireTimesMap = this.getExpireTimes(category);

        for(Map.Entry<String, Object> entry : multiKeyValueMap.entrySet()) {
            // A null value stores no value: the key then reads as null, as after a remove.
            if(entry.getValue() == null)
                noExpiredDataMap.remove(entry.getKey());
            else
                noExpiredDataMap.put(entry.getKey(), entry.getValue());
            // Clearing the deadline is what makes the key stop expiring; otherwise getValue would
            // keep reading the old entry from mayExpiredData.
            mayExpiredDataMap.remove(entry.getKey());
            expireTimesMap.remove(entry.getKey());
        }

        //如非同步行为，发出同步事件
        if (!isSync) {
            // Unlike the expiring put, no third argument is sent, and sync relies on that to
            // choose this overload.
            DistributeEventTrigger.triggerEvent("local_cache_sync_cmd_put", true, category, multiKeyValueMap);
        }
    }

    @Override
    public synchronized Object getValue(String category, String key) {
        // Empty category or key reads as absent.
        if(StringUtils.isEmpty(category) || StringUtils.isEmpty(key))
            return null;

        // These getters create empty maps for an unknown category, so a read also registers the
        // category.
        ConcurrentMap<String,Object> mayExpiredDataMap = getMayExpiredData(category);
        ConcurrentMap<String,Long> expireTimesMap = getExpireTimes(category);
        ConcurrentMap<String, Object> noExpiredDataMap = getNoExpiredData(category);

        Object value = null;
        // The expiring map is checked first. The comparison is strict: with deadline 1500 the
        // value is returned at 1499 and evicted at 1500.
        if(mayExpiredDataMap.containsKey(key)){
            long expireTime = expireTimesMap.get(key);
            long currentTime = System.currentTimeMillis();

            if(expireTime > currentTime){
                value = mayExpiredDataMap.get(key);
            }

            else{
                // Lazy eviction is local only; no event is sent.
                mayExpiredDataMap.remove(key);
                expireTimesMap.remove(key);
            }
        }

        else{
            value = noExpiredDataMap.get(key);
        }
        return value;
    }

    @Override
    public synchronized Map<String,Object> getValueMulti(String category, String... keys){
        Map<String,Object> result = new HashMap<>(0);

        // Empty keys are left out of the result, while missing or expired keys appear with a null
        // value.
        for(String key : keys)
            if(StringUtils.isNotEmpty(key))
                result.put(key, getValue(category,key));

        return result;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Map<String,Object> getValueByPattern(String category, String keyPattern){
        Map<String,Object> result = null;

        // Gives null for an empty category, whereas other inputs give a map that may be empty.
        if(StringUtils.isEmpty(category))
            return result;
        String pattern = "";
        // A null or empty pattern stays "", which as a regex matches only an empty key.
        if(StringUtils.isNotEmpty(keyPattern))
            pattern = keyPattern;
        result = new HashMap<String,Object>(0);

        ConcurrentMap<String,Object> mayExpiredDataMap = this.getMayExpiredData(category);
        ConcurrentMap<String,Object> noExpiredDataMap = this.getNoExpiredData(category);

        //去重复
        ConcurrentMap<String, Object> allDataMap = new ConcurrentHashMap<String,Object>(0);
        allDataMap.putAll(noExpiredDataMap);
        allDataMap.putAll(mayExpiredDataMap);

        for(Map.Entry<String, Object> entry : allDataMap.entrySet()){
            if(entry.getKey().matches(pattern)){
                // Values are read again through getValue, so an expired key still appears with
                // null and is evicted.
                result.put(entry.getKey(), getValue(category , entry.getKey()));
            }
        }

        allDataMap.clear();
        allDataMap = null;

        return result;
    }

    @Override
    public synchronized void remove(String category, String... keys){
        this.remove(false, category, keys);
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private synchronized void remove(boolean isSync, String category, String... keys){
        if(StringUtils.isEmpty(category))
            return;

        // An empty key list sends no event.
        if(keys.length == 0)
            return;

        ConcurrentMap<String,Object> mayExpiredDataMap = this.getMayExpiredData(category);
        ConcurrentMap<String,Long> expireTimesMap = this.getExpireTimes(category);
        ConcurrentMap<String, Object> noExpiredDataMap = this.getNoExpiredData(category);

        for(String key : keys)
            if(StringUtils.isNotEmpty(key)){
                mayExpiredDataMap.remove(key);
                expireTimesMap.remove(key);
                noExpiredDataMap.remove(key);
            }

        //如非同步行为，发出同步事件
        if (!isSync) {
            DistributeEventTrigger.triggerEvent("local_cache_sync_cmd_remove", true, category, keys);
        }
    }
    
    /**
     * Sends no event; its callers (null-value puts and pattern removal) each send their own.
     */
    private synchronized void removeSingle(String category,  String key){
        if(StringUtils.isEmpty(category) || StringUtils.isEmpty(key))
            return;

        ConcurrentMap<String,Object> mayExpiredDataMap = this.getMayExpiredData(category);
        ConcurrentMap<String,Long> expireTimesMap = this.getExpireTimes(category);
        ConcurrentMap<String, Object> noExpiredDataMap = this.getNoExpiredData(category);

        mayExpiredDataMap.remove(key);
        expireTimesMap.remove(key);
        noExpiredDataMap.remove(key);


    }

    @Override
    public void removeByPattern(String category, String keyPattern){
        removeByPattern(false, category, keyPattern);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void removeByPattern(boolean isSync,String category, String keyPattern){
        if(StringUtils.isEmpty(category))
            return;

        // An empty pattern clears the whole category through the public clear, which sends a clear
        // event instead of a pattern event.
        if(StringUtils.isEmpty(keyPattern)){
            this.clear(category);
            return;
        }

        ConcurrentMap<String,Object> mayExpiredDataMap = this.getMayExpiredData(category);
        ConcurrentMap<String,Object> noExpiredDataMap = this.getNoExpiredData(category);

        //去重复
        ConcurrentMap<String, Object> allDataMap = new ConcurrentHashMap<String,Object>(0);
        // Iterating a snapshot lets removeSingle change the live maps during the loop.
        allDataMap.putAll(noExpiredDataMap);
        allDataMap.putAll(mayExpiredDataMap);

        for(Map.Entry<String, Object> entry : allDataMap.entrySet()){
            if(entry.getKey().matches(keyPattern)){
                removeSingle(category ,entry.getKey());
            }
        }

        allDataMap.clear();
        allDataMap = null;

        //如非同步行为，发出同步事件
        if (!isSync) {
            // Receivers run the same regex against their own contents, so the keys they remove may
            // differ from the keys removed here.
            DistributeEventTrigger.triggerEvent("local_cache_sync_cmd_remove_pattern", true, category, keyPattern);
        }
    }

    @Override
    public synchronized void clear(String category){
        this.clear(false, category);
    }
    
    private synchronized void clear(boolean isSync, String category){
        // An empty category clears every category at once.
        if(StringUtils.isEmpty(category)) {
            mayExpiredData.clear();
            expireTimes.clear();
            noExpiredData.clear();
        }
        else {
            mayExpiredData.remove(category);
            expireTimes.remove(category);
            noExpiredData.remove(category);
        }

        //如非同步行为，发出同步事件
        if (!isSync) {
            // The category is sent as given, and sync passes it back to clear on the receiving
            // node.
            DistributeEventTrigger.triggerEvent("local_cache_sync_cmd_clear", true, category);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private synchronized ConcurrentMap<String,Object> getMayExpiredData(String containerMark){
        ConcurrentMap<String,Object> mayExpiredDataMap = mayExpiredData.get(containerMark);
        if(mayExpiredDataMap == null){
            mayExpiredDataMap = new ConcurrentHashMap<String, Object>(0);
            mayExpiredData.put(containerMark, mayExpiredDataMap);
        }
        return mayExpiredDataMap;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private synchronized ConcurrentMap<String,Long> getExpireTimes(String category){
        ConcurrentMap<String,Long> expireTimesMap = expireTimes.get(category);
        if(expireTimesMap == null){
            expireTimesMap = new ConcurrentHashMap<String, Long>(0);
            expireTimes.put(category, expireTimesMap);
        }
        return expireTimesMap;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private synchronized ConcurrentMap<String,Object> getNoExpiredData(String category){
        ConcurrentMap<String, Object> noExpiredDataMap = noExpiredData.get(category);

        if(noExpiredDataMap == null){
            noExpiredDataMap = new ConcurrentHashMap<String,Object>(0);
            noExpiredData.put(category, noExpiredDataMap);
        }

        return noExpiredDataMap;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void sync(String cmd, Object... args) {
        String category = "";

        if("local_cache_sync_cmd_clear".equals(cmd)) {
            if(args.length > 0)
                category = (String) args[0];

            this.clear(true, category);
        }
        else
        {
            // Every command except clear needs at least the category argument.
            category = (String) args[0];
            if("local_cache_sync_cmd_put".equals(cmd)) {
                Map<String,Object> keyValueMap = (Map<String,Object>) args[1];
                Long expireTime = null;
                // A third argument selects the expiring put; its relative milliseconds are turned
                // into a deadline from the local clock.
                if(args.length > 2)
                    expireTime = (Long) args[2];

                if(expireTime != null)
                {
                    this.putMulti(true, category, keyValueMap, expireTime);
                }
                else
                {
                    this.putMulti(true, category, keyValueMap);
                }
            }
            else if("local_cache_sync_cmd_remove".equals(cmd))
            {
                // The array exactly as remove sent it, empty entries included.
                String[] keys = (String[]) args[1];
                this.remove(true, category, keys);
            }
            else  if("local_cache_sync_cmd_remove_pattern".equals(cmd))
            {
                String keyPattern = "";
                // A missing pattern stays empty, which clears the whole category through the
                // public clear.
                if(args.length > 1)
                    keyPattern = (String) args[1];

                this.removeByPattern(true, category, keyPattern);
            }

        }
    }
}
