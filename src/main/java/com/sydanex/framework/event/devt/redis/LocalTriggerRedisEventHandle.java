/*
 * Handles the local FRAMEWORK_TRIGGER_DEVT event, whose first argument is a DistributeEvent, and
 * republishes it over Redis pub/sub to the channels its scope selects. Each event gets a new
 * 32-character id and a source that names this node's group. Before each publish a short-lived
 * counter key is written so the receiving RedisMessageListener instances can settle which of them
 * consumes a non-broadcast event. If publishing fails, the event is fired locally instead, at most
 * once.
 */
package com.sydanex.framework.event.devt.redis;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.event.devt.DistributeEvent;
import com.sydanex.framework.event.devt.DistributeEventSource;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;
import com.sydanex.framework.spring.event.EventHandle;
import com.sydanex.framework.spring.event.EventHandleMark;
import com.sydanex.framework.spring.event.EventTrigger;
import com.sydanex.framework.spring.event.FrameworkEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * @description 本地触发的Redis分布式事件处理类
 *
 */
@EventHandleMark(events = "FRAMEWORK_TRIGGER_DEVT")
public class LocalTriggerRedisEventHandle implements EventHandle {

    private static Logger logger = LoggerFactory.getLogger(LocalTriggerRedisEventHandle.class);

    @Autowired
    private CustomRedisMessageListenerContainer container;
    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Override
    public void done(FrameworkEvent event) {
        DistributeEvent devt = (DistributeEvent)event.getTranArgs()[0];
        // 设置devt标识和来源
        devt.setId(StringUtils.getGuid32());
        DistributeEventSource source = new DistributeEventSource();
        source.setGroupId(this.container.getGroupId());
        devt.setSource(source);

        // 根据消息模式分派消息
        List<String> topicList = new ArrayList<>(0);
        // Scope "all" goes to the broadcast channel. Scope "assigned" goes to the listed executor
        // groups without duplicates, or to this node's own group when none are listed. Any other
        // scope selects no channel, and nothing is sent.
        if ("all".equals(devt.getExecutorGroupScope())) {
            topicList.add(this.container.getBroadcastGroupId());
        } else if ("assigned".equals(devt.getExecutorGroupScope())) {
            String[] topics = devt.getExecutorGroups();
            if (topics != null && topics.length > 0) {
                for (String topic : topics) {
                    if (!topicList.contains(topic)) {
                        topicList.add(topic);
                    }
                }
            } else {
                String groupId = this.container.getGroupId();
                if (StringUtils.isNotEmpty(groupId)) {
                    topicList.add(groupId);
                    // 设置执行组
                    devt.setExecutorGroups(topicList.toArray(new String[0]));
                }
            }

        }

        // 发送分布式消息，发送失败时只在本机触发一次
        boolean triggeredLocally = false;
        for (String topic : topicList) {
            try {
                // 设置Redis消息有效期
                redisTemplate.opsForValue()
                        .set(new StringBuilder("redis:message:topic:").append(topic).append(":").append(devt.getId())
                                .toString(), -1, 2, TimeUnit.MINUTES);
                redisTemplate.convertAndSend(topic, devt);
            } catch (Exception e) {
                logger.error("分布式事件{}触发失败:{}", devt.getEventType(), e.getMessage());
                if (triggeredLocally) {
                    continue;
                }
                triggeredLocally = true;
                logger.error("分布式事件{}将在本机触发.....", devt.getEventType());
                EventTrigger.triggerEventAsync(this, devt.getEventType(),
                        JacksonSerializerUtil.deserializeFromUtf8String(devt.getExecutorParam(), Object[].class));
            }
        }
    }
}
