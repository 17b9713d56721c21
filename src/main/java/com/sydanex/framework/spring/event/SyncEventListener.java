/*
 * Runs, for each published SyncEvent, the EventHandle beans that EventHandleManager registered
 * under the event's type key, in the manager's list order. Without @Async it runs inside the
 * publishEvent call under Spring's default multicaster, so a handler failure reaches the code that
 * triggered the event.
 */
package com.sydanex.framework.spring.event;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.stereotype.Component;

/**
 * 同步事件监听器类
 * 
 * 
 */
@Component
class SyncEventListener implements SmartApplicationListener {

	private static Logger logger = LoggerFactory.getLogger(SyncEventListener.class);

	private int order = 0;

	/**
	 * spring 的 同步的事件监听方法
	 * 
	 * @param event
	 *            广播的事件
	 */
	public void onApplicationEvent(ApplicationEvent event) {

		// The cast holds because supportsEventType admits only SyncEvent and its subclasses, which
		// keeps AsyncEvent instances away from this listener.
		SyncEvent syncEvent = (SyncEvent) event;
		logger.debug("触发同步事件:{}", syncEvent.getType());
		List<EventHandle> handleList = EventHandleManager.getEventHandleList(syncEvent.getType());

		if (handleList != null) {
			for (EventHandle eventHandle : handleList) {
				try {
					eventHandle.done(syncEvent);
				} catch (Exception e) {
					logger.debug("触发同步事件:{}，执行处理程序{}出现异常:{}", syncEvent.getType(), eventHandle.getClass()
							.getSimpleName(), e.getMessage());
					// The first failing handler ends the loop, and the wrapped ProgramException
					// propagates to the publisher.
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
		return SyncEvent.class.isAssignableFrom(eventType);
	}

	/*
	 * 监听事件对象类型
	 */
	@Override
	public final boolean supportsSourceType(Class<?> sourceType) {
		return true;
	}
}
