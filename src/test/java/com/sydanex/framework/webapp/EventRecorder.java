package com.sydanex.framework.webapp;

import com.sydanex.framework.spring.event.EventHandle;
import com.sydanex.framework.spring.event.EventHandleMark;
import com.sydanex.framework.spring.event.FrameworkEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.springframework.stereotype.Component;

/**
 * An application's event handle that keeps the events it is given, for the tests to read.
 */
@Component
@EventHandleMark(events = { "EVENT_API_CALL_LOG_COLLECT", "EVENT_DATA_RECEIVE", "framework-msg-MSG_PROBE" })
public class EventRecorder implements EventHandle {

	// CopyOnWriteArrayList, since handlers may add while await iterates.
	public static final List<FrameworkEvent> EVENTS = new CopyOnWriteArrayList<>();

	@Override
	public void done(FrameworkEvent fe) {
		// Events are never removed, so tests that need one particular event match it with a
		// predicate.
		EVENTS.add(fe);
	}

	/** the first kept event of the type, waited for up to ten seconds */
	public static FrameworkEvent await(String type) throws InterruptedException {
		return await(type, event -> true);
	}

	/** the first kept event of the type that passes the test, waited for up to ten seconds */
	public static FrameworkEvent await(String type, Predicate<FrameworkEvent> test) throws InterruptedException {
		// 100 rounds of 100 ms make the ten seconds.
		for (int i = 0; i < 100; i++) {
			for (FrameworkEvent event : EVENTS) {
				if (type.equals(event.getType()) && test.test(event)) {
					return event;
				}
			}
			Thread.sleep(100);
		}
		// No matching event in time fails the test.
		throw new AssertionError("no such " + type + " event");
	}
}
