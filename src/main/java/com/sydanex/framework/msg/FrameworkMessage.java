package com.sydanex.framework.msg;

import java.util.Map;

/**
 * 消息接口
 *
 */
public interface FrameworkMessage {

	/**
	 * 主题名称
	 * 
	 * @return
	 */
	String getTopicName();
	
	/**
	 * 事件类型
	 * 
	 * @return 事件类型
	 */
	String getType();
	
	/**
	 * 事件Id
	 * 
	 * @return 事件Id
	 */
	String getId();
	
	/**
	 * 获取消息体
	 * 
	 * @return 获取消息体
	 */
	Map<String,Object> getData();
	
}
