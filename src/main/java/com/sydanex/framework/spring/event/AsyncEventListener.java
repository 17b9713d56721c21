/*
 * Runs, for each published AsyncEvent, the EventHandle beans that EventHandleManager registered
 * under the event's type key, one after another in the manager's list order. The @Async mark lets
 * Spring run this off the publishing thread when async execution is enabled. The first handler
 * that throws stops the rest, and its exception is rethrown wrapped in ProgramException.
 */
package com.sydanex.framework.spring.event;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 异步事件监听器类
 * 
 * 
 */
@Component
class AsyncEventListener implements SmartApplicationListener {

	private static Logger logger = LoggerFactory.getLogger(AsyncEventListener.class);

	private int order = 0;

	/**
	 * spring 的 异步的事件监听方法
	 * 
	 * @param event
	 *            广播的事件
	 */
	@Async
	public void onApplicationEvent(ApplicationEvent event) {

		// The cast holds because supportsEventType admits only AsyncEvent and its subclasses.
		AsyncEvent asyncEvent = (AsyncEvent) event;

		logger.debug("触发异步事件:{}", asyncEvent.getType());

		List<EventHandle> handleList = EventHandleManager.getEventHandleList(asyncEvent.getType());

		if (handleList != null) {
			for (EventHandle eventHandle : handleList) {
				try {
					eventHandle.done(asyncEvent);
				} catch (Exception e) {
					logger.debug("触发异步事件:{}，执行处理程序{}出现异常:{}", asyncEvent.getType(), eventHandle.getClass()
							.getSimpleName(), e.getMessage());
					// Rethrowing here ends the loop, so handlers later in the list do not run for
					// this event.
					throw new ProgramException(e);
				}
			}
		}

	}

	/*
	 * 获取顺序
	 */
	@Override
	public final int getOrder() {
		return this.order;
	}

	/*
	 * 设置顺序
	 */
	public final void setOrder(int order) {
		this.order = order;
	}

	/*
	 * 监听事件类型
	 */
	@Override
	public final boolean supportsEventType(Class<? extends ApplicationEvent> eventType) {
		return AsyncEvent.class.isAssignableFrom(eventType);
	}

	/*
	 * 监听事件对象类型
	 */
	@Override
	public final boolean supportsSourceType(Class<?> sourceType) {
		return true;
	}
}
