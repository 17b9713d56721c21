package com.sydanex.framework.spring.event;

/**
 * 同步事件
 * 
 * 
 */
public class SyncEvent extends FrameworkEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造方法
	 * 
	 * @param source
	 *            事件源对象
	 * @param tranArgs
	 *            事件传递的参数
	 */
	public SyncEvent(Object source, Object... tranArgs) {
		// The type defaults to "SyncEvent", or to the subclass's simple name for subclasses.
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
	public SyncEvent(Object source, String evtType, Object... tranArgs) {
		super(source, evtType, tranArgs);
	}

}
