/*
 * Category-scoped cache over Redis, reached through the injected RedisTemplate. Every entry lives
 * under the Redis key category + "::" + key, so single, batch and pattern operations on one
 * category touch the same keys. Single-key calls use opsForValue, and batch writes stream SET or
 * PSETEX commands through a connection pipeline that is flushed every 10000 commands. Batch reads
 * collect replies from executePipelined in request order, while pattern reads and deletes first
 * list matching keys with KEYS. Most calls with an empty category or no keys return early.
 */
package com.sydanex.framework.spring.cache.redis;

import com.sydanex.framework.core.cache.nimpl.FrameworkCache;
import com.sydanex.framework.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * 
 * <p>
 * Title: FrameworkShareCache.java
 * </p>
 * <p>
 * Description: 以spring bean方式，通过RedisTemplate操作Redis缓存
 * </p>
 */
@Component
@DependsOn("redisTemplate")
public class FrameworkShareCache implements FrameworkCache {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Override
    public void put(String category, String key, Object value) {
        // An empty category or key stores nothing and reports nothing.
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
            return;
        }

        redisTemplate.opsForValue().set(this.getCacheRealKey(category, key), value);
    }

    @Override
    public void putMulti(final String category, final Map<String, Object> multiKeyValueMap) {
        // 参数验证
        if (StringUtils.isEmpty(category) || multiKeyValueMap == null || multiKeyValueMap.size() == 0) {
            return;
        }
        // Pipelined commands take raw bytes, so keys and values are serialized here with the
        // template's own serializers to match what opsForValue writes in put.
        final RedisSerializer<Object> keySerializer = (RedisSerializer<Object>) redisTemplate.getKeySerializer();
        final RedisSerializer<Object> valueSerializer = (RedisSerializer<Object>) redisTemplate.getValueSerializer();
        // Replies are read every 10000 queued commands, so no more than 10000 are pending at once.
        // For example, 25000 entries flush after the 10000th and 20000th, and the final close
        // sends the last 5000.
        final int batchSize = 10000;
        redisTemplate.execute(new RedisCallback<String>() {
            @Override
            public String doInRedis(RedisConnection connection) throws DataAccessException {
                int count = 0;
                connection.openPipeline();
                for (Map.Entry<String, ? extends Object> entry : multiKeyValueMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    
                    connection.set(keySerializer.serialize(getCacheRealKey(category, key)), valueSerializer.serialize(value));
                    
                    count++;
                    // With exactly 10000 entries the pipeline is reopened and then closed with
                    // nothing queued.
                    if (count == batchSize) {
                        connection.closePipeline();
                        count = 0;
                        connection.openPipeline();
                    }
                }
                connection.closePipeline();
                return "OK";
            }
        }, true, true);
    }

    @Override
    public void put(String category, String key, Object value, long expireTime) {
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
            return;
        }

        // A zero or negative lifetime stores nothing, rather than storing without expiry.
        if (expireTime <= 0) {
            return;
        }

        // expireTime is in milliseconds here, as in the batch variant.
        redisTemplate.opsForValue().set(this.getCacheRealKey(category, key), value, expireTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public void putMulti(final String category, final Map<String, Object> multiKeyValueMap, final long expireTime) {
        // 参数验证
        if (StringUtils.isEmpty(category) || multiKeyValueMap == null || multiKeyValueMap.size() == 0) {
            return;
        }
        if (expireTime <= 0) {
            return;
        }

        final RedisSerializer<Object> keySerializer = (RedisSerializer<Object>) redisTemplate.getKeySerializer();
        final RedisSerializer<Object> valueSerializer = (RedisSerializer<Object>) redisTemplate.getValueSerializer();
        final int batchSize = 10000;
        redisTemplate.execute(new RedisCallback<String>() {
            @Override
            public String doInRedis(RedisConnection connection) throws DataAccessException {
                int count = 0;
                connection.openPipeline();
                for (Map.Entry<String, ? extends Object> entry : multiKeyValueMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    
                    // PSETEX sets the value and its millisecond lifetime in one command; for
                    // example, expireTime 60000 keeps the entry for one minute.
                    connection.pSetEx(keySerializer.serialize(getCacheRealKey(category, key)), expireTime,
                            valueSerializer.serialize(value));
                    
                    count++;
                    if (count == batchSize) {
                        connection.closePipeline();
                        count = 0;
                        connection.openPipeline();
                    }
                }
                connection.closePipeline();
                return "OK";
            }
        }, true, true);
    }

    @Override
    public Object getValue(String category, String key) {
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
            return null;
        }
        
        // Returns null both for a miss and for an empty category or key.
        return redisTemplate.opsForValue().get(this.getCacheRealKey(category, key));
    }

    @Override
    public Map<String, Object> getValueMulti(final String category, final String... keys) {
        // 参数验证
        if (StringUtils.isEmpty(category) || keys == null || keys.length == 0) {
            return null;
        }

        final RedisSerializer<Object> keySerializer = (RedisSerializer<Object>) redisTemplate.getKeySerializer();
        final RedisSerializer<Object> valueSerializer = (RedisSerializer<Object>) redisTemplate.getValueSerializer();
        // executePipelined requires the callback to return null and yields one deserialized reply
        // per GET in the order sent, so valueList.get(i) belongs to keys[i]; a missing key gives
        // null.
        List<Object> valueList = redisTemplate.executePipelined(new RedisCallback<Object>() {
            @Override
            public Object doInRedis(RedisConnection connection) throws DataAccessException {
                for (String key : keys) {
                    connection.get(keySerializer.serialize(getCacheRealKey(category, key)));
                }

                return null;
            }
        }, valueSerializer);

        // Duplicate keys collapse into one map entry.
        Map<String, Object> result = new HashMap<String, Object>(0);
        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], valueList.get(i));
        }
        return result;
    }

    @Override
    public Map<String, Object> getValueByPattern(final String category, String keyPattern) {
        // 参数验证
        Map<String, Object> result = null;
        if (StringUtils.isEmpty(category)) {
            return result;
        }

        String pattern = "";
        if (StringUtils.isNotEmpty(keyPattern)) {
            pattern = keyPattern;
        }
        // For example, category "user" and keyPattern "a" give the KEYS pattern "user::a**",
        // matching every key that starts with "user::a". A null or empty keyPattern matches the
        // whole category.
        String redisKeyPattern = category + "::" + pattern;
        final Set<Object> keyset = redisTemplate.keys(redisKeyPattern + "**");
        if (keyset == null || keyset.size() == 0) {
            return result;
        }

        final RedisSerializer<Object> keySerializer = (RedisSerializer<Object>) redisTemplate.getKeySerializer();
        final RedisSerializer<Object> valueSerializer = (RedisSerializer<Object>) redisTemplate.getValueSerializer();
        List<Object> valueList = redisTemplate.executePipelined(new RedisCallback<Object>() {
            @Override
            public Object doInRedis(RedisConnection connection) throws DataAccessException {
                // Iterates the same unchanged set that keyList is built from below, so both walk
                // the keys in one order and values line up by index.
                for (Object key : keyset) {
                    connection.get(keySerializer.serialize(key));
                }
                return null;
            }
        }, valueSerializer);

        // Result keys are the full Redis keys, with the category prefix included, not the caller's
        // short keys.
        result = new HashMap<String, Object>(0);
        List<Object> keyList = new ArrayList<Object>(keyset);
        for (int i = 0; i < keyList.size(); i++) {
            result.put((String) keyList.get(i), valueList.get(i));
        }
        return result;
    }

    @Override
    public void remove(String category, String... keys) {
        if (StringUtils.isEmpty(category) || keys == null || keys.length == 0) {
            return;
        }

        // All keys go to Redis in one delete call.
        List<Object> keyList = new ArrayList<Object>(0);
        for (String key : keys) {
            keyList.add(this.getCacheRealKey(category, key));
        }
        redisTemplate.delete(keyList);
    }

    @Override
    public void removeByPattern(final String category, String keyPattern) {
        // 参数验证
        if (StringUtils.isEmpty(category)) {
            return;
        }

        String pattern = "";
        if (StringUtils.isNotEmpty(keyPattern)) {
            pattern = keyPattern;
        }
        String redisKeyPattern = category + "::" + pattern;
        Set<Object> keyset = redisTemplate.keys(redisKeyPattern + "**");
        if (keyset == null) {
            return;
        }

        // Deletes in chunks of 10000: clearing the subList view also removes those elements from
        // keyList, so each pass shrinks it. For example, 25000 keys are deleted as 10000, 10000,
        // then 5000.
        final int batchSize = 10000;
        List<Object> keyList = new ArrayList<Object>(keyset);
        while (keyList.size() > batchSize) {
            List<Object> tempList = keyList.subList(0, batchSize);
            redisTemplate.delete(tempList);
            tempList.clear();
        }
        if (keyList.size() > 0) {
            redisTemplate.delete(keyList);
        }
        keyList.clear();
    }

    /**
     * A category of "" becomes "*", so removeByPattern issues KEYS "*::**".
     */
    @Override
    public synchronized void clear(String category) {
        // A null pattern removes every key under "category::"; an empty category means every category.
        this.removeByPattern(StringUtils.isEmpty(category) ? "*" : category, null);
    }

    /**
     * Fixes the category::key layout used by the single and batch methods; the pattern methods
     * rebuild the same "::" prefix by hand, so both must change together.
     */
    private String getCacheRealKey(String category, String key) {
        return category + "::" + key;
    }

}
