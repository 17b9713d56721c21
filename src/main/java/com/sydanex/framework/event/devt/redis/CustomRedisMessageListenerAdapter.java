/*
 * Spring Data Redis message adapter whose delegate is a RedisMessageListener and whose default
 * serializer is a GenericJackson2JsonRedisSerializer. It keeps its own reference to the serializer
 * so that afterPropertiesSet can pass it to the delegate, and the listener then reads message
 * bodies the same way the adapter was configured.
 */
package com.sydanex.framework.event.devt.redis;

import org.springframework.data.redis.listener.adapter.MessageListenerAdapter;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * @description 封装框架内部使用的消息监听适配器
 *
 */
public class CustomRedisMessageListenerAdapter extends MessageListenerAdapter {

    private RedisSerializer<Object> serializer;

    public CustomRedisMessageListenerAdapter() {
        super();
        setDelegate(new RedisMessageListener());

        this.setSerializer(new GenericJackson2JsonRedisSerializer());
    }

    @Override
    public void afterPropertiesSet() {
        // This runs before the superclass setup. If the delegate was replaced with another type,
        // that delegate keeps its own serializer.
        Object delegate = getDelegate();
        if (delegate instanceof RedisMessageListener) {
            RedisMessageListener listener = (RedisMessageListener)delegate;
            listener.setSerializer(this.serializer);
        }

        super.afterPropertiesSet();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setSerializer(RedisSerializer<?> serializer) {
        this.serializer = (RedisSerializer<Object>)serializer;
        super.setSerializer(serializer);
    }
}
