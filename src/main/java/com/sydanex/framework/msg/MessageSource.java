package com.sydanex.framework.msg;

import java.util.Date;

/**
 * 消息源接口
 *
 */
public interface MessageSource {

	/**
	 * 发送消息的项目标识
	 * 
	 * @return
	 */
	String getSendAppMark();
	
	/**
	 * 发送消息的项目名称
	 * 
	 * @return
	 */
	String getSendAppName();
	
	/**
	 * 发送消息的时间
	 * 
	 * @return
	 */
	Date getSendTime();
	
	/**
	 * 发送消息的服务器IP
	 * 
	 * @return
	 */
	String getSendIp();
	
}
