/*
 * Spring Cache implementation that stores entries in Redis through a RedisTemplate obtained by
 * setConnMark from the framework's connector registry, so setConnMark must run before any cache
 * call. Every key is stored as the container name + "::" + a text form of the key. Clear methods
 * list that prefix with KEYS and delete the matches in chunks of 10000. The Spring Cache methods
 * (get, putIfAbsent, evict) are built on the container's own getValue, put and remove, while batch
 * writes and reads go through pipelined connection calls. encode and decode turn keys to and from
 * a matcher-prefixed string form.
 */
package com.sydanex.framework.spring.cache.redis;

import com.sydanex.framework.core.cache.connector.CacheConnector;
import com.sydanex.framework.core.cache.connector.CacheConnectorManager;
import com.sydanex.framework.core.cache.connector.CacheConnectorManagerFactory;
import com.sydanex.framework.core.cache.container.AbstractCacheContainer;
import com.sydanex.framework.core.cache.container.KeyPatternClearAble;
import com.sydanex.framework.core.cache.key.MultiKeys;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;
import com.sydanex.framework.spring.cache.SpringCacheContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.springframework.cache.Cache;
import org.springframework.cache.interceptor.SimpleKey;
import org.springframework.cache.support.SimpleValueWrapper;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * 
 * <p>
 * Title: RedisTemplateCacheContainer.java
 * </p>
 * <p>
 * Description: 基于RedisTemplate的缓存容器
 * </p>
 */
public class RedisTemplateCacheContainer extends AbstractCacheContainer implements SpringCacheContainer,
        KeyPatternClearAble {
    /**
     * Null until setConnMark runs; the no-argument constructor leaves it unset.
     */
    private RedisTemplate<Object, Object> redisTemplate;

    public RedisTemplateCacheContainer() {
    }

    public RedisTemplateCacheContainer(String cacheName, String connMark) {
        this.setName(cacheName);
        this.setConnMark(connMark);
    }

    @Override
    public void put(Object key, Object value, long expireTime) {
        // expireTime is in milliseconds; for example, 5000 keeps the entry for five seconds.
        redisTemplate.opsForValue().set(this.getCacheRealKey(key), value, expireTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public void put(Object key, Object value) {
        redisTemplate.opsForValue().set(this.getCacheRealKey(key), value);
    }

    @Override
    public Object getValue(Object key) {
        return redisTemplate.opsForValue().get(this.getCacheRealKey(key));
    }

    @Override
    public void remove(Object key) {
        // A null key deletes nothing. A MultiKeys key is never stored itself: each non-null key it
        // holds is deleted as its own prefixed entry, with one delete call per key.
        if (key != null) {
            // 对于key上存在多key属性的，单独做个处理
            if (key instanceof MultiKeys) {
                Object[] keys = ((MultiKeys) key).getKeys();
                if (keys != null) {
                    for (Object keyObj : keys) {
                        if (keyObj != null) {
                            redisTemplate.delete(this.getCacheRealKey(keyObj));
                        }
                    }
                }
            } else {
                redisTemplate.delete(this.getCacheRealKey(key));
            }
        }
    }

    @Override
    public void clear() {
        // For example, the name "orders" gives KEYS "orders::**", removing every entry of this
        // container.
        this.clearByKeyPattern(this.getName() + "::");
    }

    private void clearByKeyPattern(String keyPattern) {
        // An empty prefix returns here instead of becoming a bare "**" pattern that would list
        // every key.
        if (StringUtils.isEmpty(keyPattern)) {
            return;
        }

        // 获取以该前缀开头的所有key
        Set<Object> keyset = redisTemplate.keys(keyPattern + "**");
        if (keyset == null) {
            return;
        }

        final int batchSize = 10000;
        List<Object> list = new ArrayList<Object>(keyset);
        // Clearing the subList view drops those 10000 elements from list, so the loop ends once
        // 10000 or fewer remain for the final delete.
        while (list.size() > batchSize) {
            List<Object> cacheKeyList = list.subList(0, batchSize);
            redisTemplate.delete(cacheKeyList);
            cacheKeyList.clear();
        }
        if (list.size() > 0) {
            redisTemplate.delete(list);
            list.clear();
        }
    }

    // ******以下方法主要是为了实现spring的cache容器接口***********************
    public Object getNativeCache() {
        // Returns the container itself, as there is no separate native cache object.
        return this;
    }

    public Cache.ValueWrapper get(Object key) {
        Object value = this.getValue(key);
        // A value stored as null is reported as a miss, since only non-null values are wrapped.
        return value != null ? new SimpleValueWrapper(value) : null;
    }

    public <T> T get(Object key, Class<T> type) {
        return (T) this.getValue(key);
    }

    /**
     * A miss calls valueLoader once and caches its result.
     */
    public synchronized <T> T get(Object key, Callable<T> valueLoader) {
        // The method is synchronized on the container, so two threads of this JVM that miss at
        // once do not both run the loader; other processes sharing Redis are not covered by this
        // lock.
        Cache.ValueWrapper cached = this.get(key);
        if (cached != null) {
            return (T) cached.get();
        }
        T value;
        try {
            value = valueLoader.call();
        } catch (Exception e) {
            // A loader exception is wrapped in Spring's ValueRetrievalException, and nothing is
            // stored.
            throw new Cache.ValueRetrievalException(key, valueLoader, e);
        }
        this.put(key, value);
        return value;
    }

    public Cache.ValueWrapper putIfAbsent(Object key, Object value) {
        // Reads and then writes as two separate commands. It returns the existing value wrapped if
        // one is present; otherwise it stores value and returns null.
        Object cacheValue = this.getValue(key);
        Cache.ValueWrapper result = cacheValue != null ? new SimpleValueWrapper(cacheValue) : null;

        if (result == null) {
            this.put(key, value);
        }

        return result;
    }

    public void evict(Object key) {
        this.remove(key);
    }

    // ******以上方法主要是为了实现spring的cache容器接口***********************

    @Override
    public void setConnMark(String connMark) {
        // The superclass records connMark before the lookup, and the lookup throws
        // ProgramException if the connector manager or the connector named by connMark is missing.
        super.setConnMark(connMark);

        CacheConnectorManager connectorManager = CacheConnectorManagerFactory.getcacheConnectorManager();
        if (connectorManager == null) {
            throw new ProgramException("connectorManager不能为空，请确保CacheConnectorManager是否初始化成功");
        }
        CacheConnector connector = connectorManager.getCacheConnector(connMark);
        if (connector == null) {
            throw new ProgramException("未能获取到标识为" + connMark + "的connector");
        }

        // The connector's connection object is cast to RedisTemplate, so the connector registered
        // under connMark has to hold one.
        redisTemplate = (RedisTemplate<Object, Object>) connector.getConnectionObj();
    }

    /**
     * For example, container "orders" and key "u1" give "orders::u1".
     */
    private String getCacheRealKey(Object key) {
        // String keys are used verbatim, Spring's SimpleKey (several or no arguments) as its text
        // and other types as UTF-8 JSON, so the String "1" and the Integer 1 can collide.
        return super.getName()
                + "::"
                + (key instanceof String || key instanceof SimpleKey ? key.toString() : JacksonSerializerUtil.serialize2Utf8String(key));
    }

    @Override
    public Object encode(String matcher, Object key) {
        // Unlike the cache methods, this rejects a null key with ProgramException.
        if (key == null) {
            throw new ProgramException("key不能为null");
        }

        String keyString = "";
        // For example, matcher "m" and key "abc" give "m::abc"; an empty matcher gives just "abc".
        if (StringUtils.isNotEmpty(matcher)) {
            keyString = matcher + "::"
                    + (key instanceof String ? key.toString() : JacksonSerializerUtil.serialize2Utf8String(key));
        } else {
            keyString = key instanceof String ? key.toString() : JacksonSerializerUtil.serialize2Utf8String(key);
        }
        return keyString;
    }

    @Override
    public Object decode(String matcher, Object key) {
        if (key == null) {
            throw new ProgramException("key不能为null");
        }
        Object result = null;
        // Only String keys are decoded; any other object is returned as is.
        if (key instanceof String) {
            if (StringUtils.isEmpty((String) key)) {
                return null;
            }
            String tempKey = (String) key;
            // The matcher prefix is stripped only when present: decode("m", "m::abc") takes
            // matcher.length() + 2 = 3 characters off and leaves "abc", while a key without that
            // prefix is kept whole.
            if (StringUtils.isNotEmpty(matcher) && tempKey.startsWith(matcher + "::")) {
                tempKey = tempKey.substring(matcher.length() + 2);
            }
            if (StringUtils.isEmpty(tempKey)) {
                return null;
            }
            try {
                // JSON parse failures are swallowed and the stripped text is returned as a String,
                // as it is when encode writes the parsed key otherwise, so plain string keys
                // survive the round trip.
                result = JacksonSerializerUtil.deserializeFromUtf8String(tempKey);
            } catch (Exception e) {
            }

            // A parsed value is kept only when re-encoding it reproduces the text exactly;
            // otherwise the text itself is returned as the key.
            if (result == null || !tempKey.equals(encode(null, result))) {
                result = tempKey;
            }
        } else {
            result = key;
        }

        return result;
    }

    @Override
    public void clear(String keyPattern) {
        // For example, name "orders" and keyPattern "u1" give "orders::u1::"; a null keyPattern
        // gives "orders::::".
        String pattern = this.getName()
                + "::"
                + (keyPattern == null ? "" : keyPattern)
                + "::";

        this.clearByKeyPattern(pattern);
    }

    @Override
    public void putMulti(final Map<? extends Object, ? extends Object> multiKeyValueMap) {
        // 参数验证
        if (multiKeyValueMap == null || multiKeyValueMap.size() == 0) {
            return;
        }
        // Pipelined commands take bytes, so keys and values are serialized with the template's
        // serializers to match what put writes.
        final RedisSerializer<Object> keySerializer = (RedisSerializer<Object>) redisTemplate.getKeySerializer();
        final RedisSerializer<Object> valueSerializer = (RedisSerializer<Object>) redisTemplate.getValueSerializer();

        // Replies are read every 10000 commands: 25000 entries flush at the 10000th and 20000th,
        // and the last 5000 go with the final close.
        final int batchSize = 10000;
        redisTemplate.execute(new RedisCallback<String>() {
            @Override
            public String doInRedis(RedisConnection connection) throws DataAccessException {
                int count = 0;
                connection.openPipeline();
                for (Map.Entry<? extends Object, ? extends Object> entry : multiKeyValueMap.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();

                    connection.set(keySerializer.serialize(getCacheRealKey(key)), valueSerializer.serialize(value));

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
    public void putMulti(final Map<? extends Object, ? extends Object> multiKeyValueMap, final long expireTime) {
        // 参数验证
        if (multiKeyValueMap == null || multiKeyValueMap.size() == 0) {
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
                for (Map.Entry<? extends Object, ? extends Object> entry : multiKeyValueMap.entrySet()) {

                    Object key = entry.getKey();
                    Object value = entry.getValue();

                    // pSetEx applies the millisecond expireTime to each key in the same command
                    // that writes it.
                    connection.pSetEx(keySerializer.serialize(getCacheRealKey(key)), expireTime,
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
    public Map<Object, Object> getValueMulti(final Object... keys) {
        // 参数验证
        if (keys == null || keys.length == 0) {
            return null;
        }

        final RedisSerializer<Object> keySerializer = (RedisSerializer<Object>) redisTemplate.getKeySerializer();
        final RedisSerializer<Object> valueSerializer = (RedisSerializer<Object>) redisTemplate.getValueSerializer();
        // executePipelined needs the callback to return null and hands back one reply per GET in
        // send order, deserialized by valueSerializer, so valueList.get(i) matches keys[i]; misses
        // come back null.
        List<Object> valueList = redisTemplate.executePipelined(new RedisCallback<Object>() {
            @Override
            public Object doInRedis(RedisConnection connection) throws DataAccessException {
                for (Object key : keys) {
                    connection.get(keySerializer.serialize(getCacheRealKey(key)));
                }

                return null;
            }
        }, valueSerializer);

        // Result keys are the caller's original keys, not prefixed Redis keys; equal keys collapse
        // to one entry.
        Map<Object, Object> result = new HashMap<Object, Object>(0);
        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], valueList.get(i));
        }
        return result;
    }

    @Override
    public void removeMulti(Object... keys) {
        if (keys == null || keys.length == 0) {
            return;
        }

        // Unlike remove, this does not expand MultiKeys: each key is converted as a whole, and all
        // of them go in one delete.
        List<Object> keyList = new ArrayList<Object>(0);
        for (Object key : keys) {
            keyList.add(this.getCacheRealKey(key));
        }
        redisTemplate.delete(keyList);
    }

}
