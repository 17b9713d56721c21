package com.sydanex.framework.msg;

/**
 * 消息事件类型
 *
 */
public final class MessageEventType {

	/**
	 * 在消息发送之后的事件
	 */
	public static final String MESSAGE_SEND_AFTER = "_MESSAGE_SEND_AFTER_";
	
	/**
	 * 消息执行处理之前的事件
	 */
	public static final String MESSAGE_RECD_BEFORE_HANDLE = "_MESSAGE_RECD_BEFORE_HANDLE_";
	
}
