package com.sydanex.framework.spring.event;

/**
 * 异步事件
 * 
 * 
 */
public class AsyncEvent extends FrameworkEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造方法
	 * 
	 * @param source
	 *            事件源对象
	 * @param tranArgs
	 *            事件传递的参数
	 */
	public AsyncEvent(Object source, Object... tranArgs) {
		// Without an explicit type, FrameworkEvent falls back to the simple class name
		// "AsyncEvent", so handlers must register under that name or by eventsClz.
		super(source, tranArgs);
	}

	/**
	 * 构造方法
	 * 
	 * @param source
	 *            事件对象
	 * @param evtType
	 *            事件类型索引
	 * @param tranArgs
	 *            事件传递的参数
	 */
	public AsyncEvent(Object source, String evtType, Object... tranArgs) {
		super(source, evtType, tranArgs);
	}

}
