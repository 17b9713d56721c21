package com.sydanex.framework.msg;

/**
 * 消息生产者接口
 *
 */
public interface MessageProducer {
	
	/**
	 * 发送消息
	 * 
	 * @param msg
	 */
	void send(FrameworkMessageObj msg);

}
