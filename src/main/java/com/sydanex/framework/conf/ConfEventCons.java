/*
 * Defines string names for add, update and remove events on configuration keys, in two sets: DEVT_
 * for the front-end configuration centre and EVT_ for application projects.
 */
package com.sydanex.framework.conf;

/**
 * Constants only; each value equals its field name.
 */
public class ConfEventCons {

    /**
     * 前端配置中心属性新增事件
     */
    public static final String DEVT_KEY_VALUE_ADD = "DEVT_KEY_VALUE_ADD";
    /**
     * 前端配置中心属性更新值事件
     */
    public static final String DEVT_KEY_VALUE_UPDATE = "DEVT_KEY_VALUE_UPDATE";
    /**
     * 前端配置中心属性删除事件
     */
    public static final String DEVT_KEY_VALUE_REMOVE = "DEVT_KEY_VALUE_REMOVE";

    /**
     * 应用开发项目属性新增事件
     */
    public static final String EVT_KEY_VALUE_ADD = "EVT_KEY_VALUE_ADD";
    /**
     * 应用开发项目属性更新值事件
     */
    public static final String EVT_KEY_VALUE_UPDATE = "EVT_KEY_VALUE_UPDATE";
    /**
     * 应用开发项目属性删除事件
     */
    public static final String EVT_KEY_VALUE_REMOVE = "EVT_KEY_VALUE_REMOVE";

}
