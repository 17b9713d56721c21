/*
 * Carries one distributed event as a plain bean with a no-argument constructor and a getter and
 * setter for each field, so a JSON serializer can write it and rebuild it on the receiving side.
 * Which of the two group arrays applies is decided by executorGroupScope, and the sending group
 * travels in a separate source object.
 */
package com.sydanex.framework.event.devt;

/**
 * @description 分布式事件，以JSON（带类名）在Redis中传递
 *
 */
public class DistributeEvent {

    /**
     * 事件标识，发送时生成
     */
    private String id;

    /**
     * 事件类型，即接收端触发的本地事件名称
     */
    private String eventType;

    /**
     * 执行组范围：all 全部（排除过滤组）、assigned 指定组
     */
    private String executorGroupScope;

    /**
     * 事件参数，JSON格式的参数数组
     */
    private String executorParam;

    /**
     * 执行路由策略，Sharding Broadcast 为广播，其他为抢占式消费
     */
    private String executorRouteStrategy;

    /**
     * 过滤组，scope为all时不派发到这些组
     */
    private String[] filterGroups;

    /**
     * 执行组，scope为assigned时派发到这些组
     */
    private String[] executorGroups;

    /**
     * 事件来源
     */
    private DistributeEventSource source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getExecutorGroupScope() {
        return executorGroupScope;
    }

    public void setExecutorGroupScope(String executorGroupScope) {
        this.executorGroupScope = executorGroupScope;
    }

    public String getExecutorParam() {
        return executorParam;
    }

    public void setExecutorParam(String executorParam) {
        this.executorParam = executorParam;
    }

    public String getExecutorRouteStrategy() {
        return executorRouteStrategy;
    }

    public void setExecutorRouteStrategy(String executorRouteStrategy) {
        this.executorRouteStrategy = executorRouteStrategy;
    }

    /**
     * The array is returned as stored; changing its elements changes the event itself.
     */
    public String[] getFilterGroups() {
        return filterGroups;
    }

    /**
     * Arrays are kept by reference, so a caller that later changes its array also changes this
     * event.
     */
    public void setFilterGroups(String[] filterGroups) {
        this.filterGroups = filterGroups;
    }

    public String[] getExecutorGroups() {
        return executorGroups;
    }

    public void setExecutorGroups(String[] executorGroups) {
        this.executorGroups = executorGroups;
    }

    public DistributeEventSource getSource() {
        return source;
    }

    /**
     * Kept as a separate object, so the sender's identity is serialized as a nested value.
     */
    public void setSource(DistributeEventSource source) {
        this.source = source;
    }
}
