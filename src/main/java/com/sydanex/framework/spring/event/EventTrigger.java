package com.sydanex.framework.spring.event;

import com.sydanex.framework.spring.SpringContextHolder;

import org.springframework.context.ApplicationContext;

/**
 * 事件触发器
 * 
 */
public class EventTrigger {

	/**
	 * 触发同步事件
	 * 
	 * @param source
	 *            事件源对象
	 * @param evtTypeIdx
	 *            事件索引字符串
	 * @param tranArgs
	 *            参数列表
	 */
	public static void triggerEventSync(Object source, String evtTypeIdx, Object... tranArgs) {
		ApplicationContext ctx = SpringContextHolder.getContext();
		// Spring multicasts this on the publishing thread unless an executor is configured, so
		// handler exceptions propagate to the caller.
		ctx.publishEvent(new SyncEvent(source, evtTypeIdx, tranArgs));
	}

	/**
	 * 触发异步事件
	 * 
	 * @param source
	 *            事件源对象
	 * @param evtTypeIdx
	 *            事件索引字符串
	 * @param tranArgs
	 *            参数列表
	 */
	public static void triggerEventAsync(Object source, String evtTypeIdx, Object... tranArgs) {
		ApplicationContext ctx = SpringContextHolder.getContext();
		ctx.publishEvent(new AsyncEvent(source, evtTypeIdx, tranArgs));
	}

	/**
	 * 触发某个类型事件
	 * 
	 * @param fe
	 *            事件类型对象 继承{@link FrameworkEvent}
	 */
	public static <T extends FrameworkEvent> void triggerEvent(T fe) {
		ApplicationContext ctx = SpringContextHolder.getContext();
		// a null event returns quietly
		Class<?> clz = fe == null ? null : fe.getClass();
		// Plain FrameworkEvent instances are dropped, because no listener here would accept them.
		if (fe == null
				|| (!AsyncEvent.class.isAssignableFrom(clz) && !SyncEvent.class.isAssignableFrom(clz))) {
			return;
		}
		ctx.publishEvent(fe);
	}
}
