/*
 * Receives DistributeEvent messages from the Redis channels a node subscribes to and fires each
 * accepted one as a local event, using its event type and deserialized arguments. Events with
 * scope "all" are dropped when this node's group is among their filter groups. Unless the route
 * strategy is "Sharding Broadcast", only the receiver whose counter increment returns 0 fires the
 * event, so one node handles it. Its settings are filled in by the container and adapter in this
 * package.
 */
package com.sydanex.framework.event.devt.redis;

import com.sydanex.framework.event.devt.DistributeEvent;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;
import com.sydanex.framework.spring.event.EventTrigger;

import java.util.List;

import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * @description Redis消息监听类
 *
 */

class RedisMessageListener implements MessageListener {
    private String groupId;

    private String broadcastGroupId;

    private List<String> proxyGroupList;

    private RedisConnectionFactory redisConnectionFactory;

    /**
     * This default is used until the adapter's afterPropertiesSet replaces it with the adapter's
     * own serializer.
     */
    private RedisSerializer<Object> serializer = new GenericJackson2JsonRedisSerializer();

    @Override
    public void onMessage(Message message, byte[] pattern) {
        // 获取消息主题
        String topic = new String(message.getChannel());

        // 获取消息内容
        DistributeEvent devt = (DistributeEvent)this.serializer.deserialize(message.getBody());

        // 过滤组判断
        if ("all".equals(devt.getExecutorGroupScope()) && devt.getFilterGroups() != null
                && devt.getFilterGroups().length > 0) {
            for (String group : devt.getFilterGroups()) {
                if (group.equals(this.groupId)) {
                    // 如果当前节点的组存在于过滤组中，则不派发消息
                    return;
                }
            }
        }

        // 非广播触发模式进行抢占式消息消费判断
        if (!"Sharding Broadcast".equals(devt.getExecutorRouteStrategy())) {
            // For example, two nodes of group g1 both receive an event on channel g1: the first
            // increment returns 0 and fires the event, and the second returns 1 and returns early.
            if (getMessageConsumeOrder(topic, devt.getId()) != 0) {
                System.out.println("已被其他节点消费");
                return;
            }
        }

        // 触发消息
        EventTrigger.triggerEventAsync(this, devt.getEventType(),
            JacksonSerializerUtil.deserializeFromUtf8String(devt.getExecutorParam(), Object[].class));
    }

    void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    void setRedisConnectionFactory(RedisConnectionFactory redisConnectionFactory) {
        this.redisConnectionFactory = redisConnectionFactory;
    }

    void setSerializer(RedisSerializer<Object> serializer) {
        this.serializer = serializer;
    }

    void setProxyGroupList(List<String> proxyGroupList) {
        this.proxyGroupList = proxyGroupList;
    }

    void setBroadcastGroupId(String broadcastGroupId) {
        this.broadcastGroupId = broadcastGroupId;
    }

    private long getMessageConsumeOrder(String topic, String msgId) {
        long result = -1;
        // The connection is closed in finally, so it is released even when the increment throws.
        RedisConnection conn = redisConnectionFactory.getConnection();
        try {
            result = conn.incr(this.serializer.serialize(
                new StringBuilder("redis:message:topic:").append(topic).append(":").append(msgId)
                        .toString()));
        } finally {
            conn.close();
        }
        return result;
    }

}
