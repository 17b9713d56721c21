package com.sydanex.framework.webapp;

import com.sydanex.framework.spring.event.EventHandle;
import com.sydanex.framework.spring.event.EventHandleMark;
import com.sydanex.framework.spring.event.FrameworkEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * Two event handles of the PROBE_ORDER event, declared in the reverse of their order; each keeps its
 * name, the first argument and the thread it ran on.
 */
public class OrderedHandles {

	/**
	 * A copy-on-write list, as handles may add from threads other than the test's; the thread name
	 * shows where each ran.
	 */
	public static final List<String> CALLS = new CopyOnWriteArrayList<>();

	/**
	 * Declared first but given order 5 against Sooner's -1, so running by declaration order would
	 * show Later first.
	 */
	@Component
	@EventHandleMark(events = "PROBE_ORDER", order = 5)
	public static class Later implements EventHandle {
		@Override
		public void done(FrameworkEvent fe) {
			CALLS.add("later " + fe.getTranArgs()[0] + " " + Thread.currentThread().getName());
		}
	}

	@Component
	@EventHandleMark(events = "PROBE_ORDER", order = -1)
	public static class Sooner implements EventHandle {
		@Override
		public void done(FrameworkEvent fe) {
			CALLS.add("sooner " + fe.getTranArgs()[0] + " " + Thread.currentThread().getName());
		}
	}
}
