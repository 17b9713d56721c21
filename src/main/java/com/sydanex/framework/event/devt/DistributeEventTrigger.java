package com.sydanex.framework.event.devt;

import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;
import com.sydanex.framework.spring.event.EventTrigger;

/**
 * @description 分布式事件触发器
 *
 */
public class DistributeEventTrigger {

    /**
     * Every distributed event is fired under this one local event name. The real type is carried
     * inside the DistributeEvent.
     */
    private static String LOCAL_TRIGGER_DEVT_EVT_NAME = "FRAMEWORK_TRIGGER_DEVT";

    /**
     * @title 事件触发
     * @description 把调用方的事件转为FRAMEWORK_TRIGGER_DEVT事件进行触发
     * @param eventType 事件类型
     * @param isBroadcast 是否广播
     * @param args 事件参数
     * @return void
     */
    public static void triggerEvent(String eventType, boolean isBroadcast, Object... args) {
        // 构造事件
        DistributeEvent event = new DistributeEvent();
        event.setEventType(eventType);
        // The scope is "assigned", but no executor groups are set here.
        event.setExecutorGroupScope("assigned");
        // Null or empty args leave executorParam unset instead of serializing an empty array.
        if (args != null && args.length > 0) {
            event.setExecutorParam(JacksonSerializerUtil.serialize2Utf8String(args));
        }
        if (isBroadcast) {
            // Without broadcast, the route strategy stays at the DistributeEvent default.
            event.setExecutorRouteStrategy("Sharding Broadcast");
        }
        EventTrigger.triggerEventAsync(DistributeEventTrigger.class, LOCAL_TRIGGER_DEVT_EVT_NAME,
            event);
    }

    /**
     * @title 事件触发（排除过滤组）
     * @description 把调用方的事件转为FRAMEWORK_TRIGGER_DEVT事件进行触发
     * @param eventType 事件类型
     * @param filterGroups 过滤组列表
     * @param isBroadcast 是否广播
     * @param args 事件参数
     * @return void
     */
    public static void triggerEventFiltered(String eventType, String[] filterGroups, boolean isBroadcast,
        Object... args) {
        // 构造事件
        DistributeEvent event = new DistributeEvent();
        event.setEventType(eventType);
        if (args != null && args.length > 0) {
            event.setExecutorParam(JacksonSerializerUtil.serialize2Utf8String(args));
        }
        // Scope "all" with filterGroups targets every group except the listed ones. Null
        // filterGroups leaves the filter unset.
        event.setExecutorGroupScope("all");
        if (filterGroups != null) {
            event.setFilterGroups(filterGroups);
        }
        if (isBroadcast) {
            event.setExecutorRouteStrategy("Sharding Broadcast");
        }
        EventTrigger.triggerEventAsync(DistributeEventTrigger.class, LOCAL_TRIGGER_DEVT_EVT_NAME,
            event);
    }

    /**
     * @title 定向事件触发
     * @description 事件指定发送组触发
     * @param eventType 事件类型
     * @param assignedGroups 指定发送组列表
     * @param isBroadcast 是否广播
     * @param args 事件参数
     * @return void
     */
    public static void triggerEventAssigned(String eventType, String[] assignedGroups, boolean isBroadcast,
        Object... args) {
        // 构造事件
        DistributeEvent event = new DistributeEvent();
        event.setEventType(eventType);
        event.setExecutorGroupScope("assigned");
        if (args != null && args.length > 0) {
            event.setExecutorParam(JacksonSerializerUtil.serialize2Utf8String(args));
        }
        // Null assignedGroups leaves the executor groups unset.
        if (assignedGroups != null) {
            event.setExecutorGroups(assignedGroups);
        }
        if (isBroadcast) {
            event.setExecutorRouteStrategy("Sharding Broadcast");
        }
        EventTrigger.triggerEventAsync(DistributeEventTrigger.class, LOCAL_TRIGGER_DEVT_EVT_NAME,
            event);
    }

    /**
     * @title 事件触发
     * @description 把调用方的事件转为FRAMEWORK_TRIGGER_DEVT事件进行触发
     * @param devt
     *        分布式事件对象
     * @return void
     */
    public static <T extends DistributeEvent> void triggerEvent(T devt) {
        // 触发事件
        if (devt != null && StringUtils.isNotEmpty(devt.getEventType())) {
            // A null event or an empty eventType is dropped silently and nothing is triggered.
            EventTrigger.triggerEventAsync(DistributeEventTrigger.class, LOCAL_TRIGGER_DEVT_EVT_NAME,
                devt);
        }
    }
}
