/*
 * Identifies the sender of a distributed event by its listener group.
 */
package com.sydanex.framework.event.devt;

/**
 * @description 分布式事件来源
 *
 */
public class DistributeEventSource {

    /**
     * 发出事件的监听组标识
     */
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
