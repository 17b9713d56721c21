/*
 * Wraps a FrameworkMessageObj as an asynchronous event whose identifier is built from topic and
 * type, exposing the message as its source.
 */
package com.sydanex.framework.msg;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.event.AsyncEvent;

public class MessageEvent extends AsyncEvent {

	private static final long serialVersionUID = 1L;
	
	private FrameworkMessageObj message;
	
	/**
	 * Identifier example: topic order and type created give order-created, while an empty topic
	 * gives just created.
	 */
	public MessageEvent(FrameworkMessageObj message) {
		//主题名称+(“-”)+事件类型作为事件标识
		super(message,StringUtils.isEmpty(message.getTopicName())?message.getType():message.getTopicName()+"-"+message.getType(),new Object[] {message});
		this.message = message;
		if(this.message==null) {
			throw new ProgramException("message对象为null,无法创建MessageEvent对象");
		}
	}
	
	@Override
	public final MessageSource getSource() {
		return this.message;
	}

	public FrameworkMessage getMessage() {
		return this.message;
	}

}
