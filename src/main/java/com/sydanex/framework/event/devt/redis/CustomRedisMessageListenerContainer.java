/*
 * Redis listener container that subscribes one MessageListenerAdapter to the channels of this
 * node: each proxy group, the shared broadcast group and the node's own group id. Its
 * afterPropertiesSet checks its settings and passes the group id, connection factory, proxy groups
 * and broadcast group to the adapter's RedisMessageListener delegate. It then registers the
 * channels and runs the superclass setup last.
 */
package com.sydanex.framework.event.devt.redis;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.data.redis.listener.adapter.MessageListenerAdapter;

/**
 * @description 自定义Redis消息监听容器
 *
 */
public class CustomRedisMessageListenerContainer extends RedisMessageListenerContainer {

    private MessageListenerAdapter listener;

    private String groupId;

    /**
     * Channel that every node subscribes to; LocalTriggerRedisEventHandle publishes events with
     * scope "all" here.
     */
    private String broadcastGroupId = "framework";

    private List<String> proxyGroupList;

    public void setListener(MessageListenerAdapter listener) {
        this.listener = listener;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getBroadcastGroupId() {
        return broadcastGroupId;
    }

    public void setBroadcastGroupId(String broadcastGroupId) {
        this.broadcastGroupId = broadcastGroupId;
    }

    public void setProxyGroupList(List<String> proxyGroupList) {
        this.proxyGroupList = proxyGroupList;
    }

    public List<String> getProxyGroupList() {
        // An unset list becomes an empty one, so this never returns null, and the listener and the
        // subscription loop share the same list.
        if (this.proxyGroupList == null) {
            this.proxyGroupList = new ArrayList<>(0);
        }
        return this.proxyGroupList;
    }

    @Override
    public void afterPropertiesSet() {
        // 校验基本属性
        if (this.listener == null) {
            throw new RuntimeException("listener不能为空");
        }
        if (StringUtils.isEmpty(this.groupId)) {
            throw new RuntimeException("groupId不能为空");
        }

        // 设置自定义适配器的目标监听类
        Object delegate = this.listener.getDelegate();
        if (delegate instanceof RedisMessageListener) {
            RedisMessageListener targetListener = (RedisMessageListener)delegate;
            // 设置目标监听类属性
            targetListener.setGroupId(this.groupId);
            // The listener uses this factory for its consume-order counter, so the container's
            // connection factory has to be set before this method runs.
            targetListener.setRedisConnectionFactory(getConnectionFactory());
            targetListener.setProxyGroupList(this.getProxyGroupList());
            targetListener.setBroadcastGroupId(this.broadcastGroupId);
        }

        // 构造主题分组
        List<ChannelTopic> topicChannelList = new ArrayList<>(0);
        for (String topic : this.getProxyGroupList()) {
            topicChannelList.add(new ChannelTopic(topic));
        }
        // 构建广播组
        topicChannelList.add(new ChannelTopic(this.broadcastGroupId));
        topicChannelList.add(new ChannelTopic(this.groupId));
        // For example, proxy groups ["p1"], broadcast "framework" and group "g1" subscribe the
        // listener to the channels p1, framework and g1.
        addMessageListener(listener, topicChannelList);
        super.afterPropertiesSet();
    }

}
