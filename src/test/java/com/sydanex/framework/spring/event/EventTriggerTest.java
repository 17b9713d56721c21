/*
 * Checks that an event fired through EventTrigger reaches the two PROBE_ORDER handles of
 * OrderedHandles by their order value, and on which thread. The shared CALLS list is cleared
 * before each trigger, so each assertion sees the entries of one run only.
 */
package com.sydanex.framework.spring.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.webapp.OrderedHandles;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In-process events through the web start's context: handlers run in their order, the synchronous
 * ones on the caller's thread, the asynchronous ones on another.
 */
public class EventTriggerTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void eventsReachTheirHandlersInOrderSyncOrAsync() throws Exception {
		String caller = Thread.currentThread().getName();
		OrderedHandles.CALLS.clear();
		EventTrigger.triggerEventSync(this, "PROBE_ORDER", "s");
		assertEquals(Arrays.asList("sooner s " + caller, "later s " + caller), OrderedHandles.CALLS);

		OrderedHandles.CALLS.clear();
		EventTrigger.triggerEventAsync(this, "PROBE_ORDER", "a");
		// Polls up to 100 times at 50 ms, about five seconds, and stops as soon as both handles
		// have written.
		for (int i = 0; i < 100 && OrderedHandles.CALLS.size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, OrderedHandles.CALLS.size());
		// The worker's thread name is cut off the first entry after its known prefix; for example,
		// "sooner a T" gives "T".
		String thread = OrderedHandles.CALLS.get(0).substring("sooner a ".length());
		assertEquals(Arrays.asList("sooner a " + thread, "later a " + thread), OrderedHandles.CALLS);
		assertFalse(caller.equals(thread));
		// A null event is passed last; the test passes only if this call returns without throwing.
		EventTrigger.triggerEvent(null);
	}
}
