/*
 * Builds and serves a static index from event type key to an ordered list of EventHandle beans.
 * init scans the Spring context for EventHandle beans carrying EventHandleMark. It files each one
 * under every string in events() and under the simple class name of every class in eventsClz(),
 * then sorts each list by the mark's order. The event listeners call getEventHandleList with
 * FrameworkEvent.getType(), which yields either the explicit type string or the event's simple
 * class name, so both kinds of key meet here. Until init has run with a ready context, every
 * lookup yields an empty list.
 */
package com.sydanex.framework.spring.event;

import com.sydanex.framework.core.obj.GenericKeyValueObj;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.SpringContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * 事件映射管理器，通过该类完成事件的初始化，获取注册该事件的事件处理列表的功能
 * 
 * 
 */
public class EventHandleManager {

	/**
	 * 初始化标记
	 */
	private static boolean isInit = false;

	/**
	 * 事件处理程序<br>
	 * 键：所监听的事件字符串类型索引<br>
	 * 值：注册了该事件的{@link EventHandle}列表<br>
	 */
	private static Map<String, List<EventHandle>> eventHandleMapper = new HashMap<String, List<EventHandle>>(0);

	/**
	 * 事件处理程序初始化方法
	 * 
	 */
	public static void init() {
		if (isInit) {
			return;
		}
		ApplicationContext springContext = SpringContextHolder.getContext();
		Map<String, List<GenericKeyValueObj<EventHandle, Integer>>> eventHandlesMap =
				new HashMap<String, List<GenericKeyValueObj<EventHandle, Integer>>>(0);
		String[] beanNames = springContext.getBeanNamesForType(EventHandle.class);
		for (String beanName : beanNames) {
			EventHandle eventHandle = (EventHandle) springContext.getBean(beanName);
			Class<?> clz = eventHandle.getClass();
			// EventHandleMark is @Inherited, so a subclass of a marked handler class also finds
			// the mark here.
			EventHandleMark marker = clz.getAnnotation(EventHandleMark.class);
			if (marker != null) {
				String[] events = marker.events();
				@SuppressWarnings("unchecked")
				Class<? extends FrameworkEvent>[] eventsClz = marker.eventsClz();
				// A mark with neither events nor eventsClz registers the bean under no key.
				if ((events == null || events.length == 0) && (eventsClz == null || eventsClz.length == 0)) {
					continue;
				}

				List<GenericKeyValueObj<EventHandle, Integer>> handleList =
						new ArrayList<GenericKeyValueObj<EventHandle, Integer>>(0);

				if (events != null && events.length > 0) {
					for (String event : events) {
						// One entry is made per listed key. A handler that names the same key
						// twice, or names it both as a string and through a class with that simple
						// name, runs that many times.
						GenericKeyValueObj<EventHandle, Integer> handleKeyValueObj =
								new GenericKeyValueObj<EventHandle, Integer>(eventHandle, marker.order());
						if (eventHandlesMap.get(event) != null) {
							handleList = eventHandlesMap.get(event);
							handleList.add(handleKeyValueObj);
						} else {
							handleList = new ArrayList<GenericKeyValueObj<EventHandle, Integer>>(0);
							handleList.add(handleKeyValueObj);
							eventHandlesMap.put(event, handleList);
						}
					}
				}

				handleList = new ArrayList<GenericKeyValueObj<EventHandle, Integer>>(0);
				if (eventsClz != null && eventsClz.length > 0) {
					for (Class<? extends FrameworkEvent> eventClz : eventsClz) {
						// Keys use the simple name only, so event classes from different packages
						// that share a simple name share one handler list.
						String eventClzName = eventClz.getSimpleName();
						GenericKeyValueObj<EventHandle, Integer> handleKeyValueObj =
								new GenericKeyValueObj<EventHandle, Integer>(eventHandle, marker.order());
						if (eventHandlesMap.get(eventClzName) != null) {
							handleList = eventHandlesMap.get(eventClzName);
							handleList.add(handleKeyValueObj);
						} else {
							handleList = new ArrayList<GenericKeyValueObj<EventHandle, Integer>>(0);
							handleList.add(handleKeyValueObj);
							eventHandlesMap.put(eventClzName, handleList);
						}
					}
				}
			}
		}
		for (Map.Entry<String, List<GenericKeyValueObj<EventHandle, Integer>>> entry : eventHandlesMap.entrySet()) {
			// Sorting is ascending, so handlers marked -1 run before 0, then 5. Collections.sort
			// is stable, so handlers with equal orders keep the order in which the beans were
			// scanned.
			Collections.sort(entry.getValue(), new Comparator<GenericKeyValueObj<EventHandle, Integer>>() {

				@Override
				public int compare(GenericKeyValueObj<EventHandle, Integer> o1, GenericKeyValueObj<EventHandle, Integer> o2) {
					return o1.getValue().compareTo(o2.getValue());
				}
			});
			List<EventHandle> list = new ArrayList<EventHandle>(0);
			List<GenericKeyValueObj<EventHandle, Integer>> eventKeyValueObjList = entry.getValue();
			for (GenericKeyValueObj<EventHandle, Integer> obj : eventKeyValueObjList) {
				list.add(obj.getKey());
			}
			eventHandleMapper.put(entry.getKey(), list);
		}
	}

	/**
	 * 通过事件或事件类型索引获取注册该事件的事件处理器列表
	 * 
	 * @param evtTypeIdx
	 *            事件或事件类型索引字符串
	 * 
	 * @return List<EventHandle>
	 */
	public static List<EventHandle> getEventHandleList(String evtTypeIdx) {
		// An empty key, or a key no handler registered, gets a fresh empty list and never null.
		if (StringUtils.isEmpty(evtTypeIdx) || eventHandleMapper.get(evtTypeIdx) == null) {
			return new ArrayList<EventHandle>(0);
		}
		return eventHandleMapper.get(evtTypeIdx);
	}
}
