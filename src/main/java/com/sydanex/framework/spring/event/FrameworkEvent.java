package com.sydanex.framework.spring.event;

import com.sydanex.framework.core.utils.StringUtils;

import org.springframework.context.ApplicationEvent;

/**
 * 自定义事件父类
 * 
 * 
 */
public class FrameworkEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * 事件类型索引字符串
	 */
	private String type = "";
	/**
	 * 事件传递参数数组
	 */
	private Object[] tranArgs = new Object[0];

	/**
	 * 
	 * 以当前类名作为事件类型索引字符串调用事件
	 * 
	 * @param source
	 *            事件触发对象
	 * @param tranArgs
	 *            事件触发时传递的参数列表
	 */
	public FrameworkEvent(Object source, Object... tranArgs) {
		// An empty type makes setType use the runtime subclass's simple name.
		this(source, "", tranArgs);
	}

	/**
	 * 
	 * 在指定空间[事件类型索引字符串]调用事件
	 * 
	 * @param source
	 *            事件触发对象
	 * @param evtType
	 *            事件触发空间
	 * @param tranArgs
	 *            事件触发时传递的参数列表
	 */
	public FrameworkEvent(Object source, String evtType, Object... tranArgs) {
		super(source);
		// getClass() reports the concrete subclass even during super construction, so a subclass
		// gets its own name as the type.
		this.setType(evtType);
		this.setTranArgs(tranArgs);
	}

	/**
	 * @return the type
	 */
	public final String getType() {
		// Repeats the fallback for a type left empty, so the result is never empty.
		if (StringUtils.isEmpty(this.type))
			this.type = this.getClass().getSimpleName();
		return this.type;
	}

	/**
	 * @param evtType
	 *            the type to set
	 */
	private void setType(String evtType) {
		this.type = evtType;
		if (StringUtils.isEmpty(this.type))
			this.type = this.getClass().getSimpleName();
	}

	/**
	 * @return the tranArgs
	 */
	public final Object[] getTranArgs() {
		return tranArgs;
	}

	/**
	 * @param tranArgs
	 *            the tranArgs to set
	 */
	private void setTranArgs(Object[] tranArgs) {
		// Stores the caller's array as is; handlers share it with the publisher.
		this.tranArgs = tranArgs;
	}

}
