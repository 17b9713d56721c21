/*
 * Checks the before and after handles around the marked methods of the InterceptProbe bean taken
 * from the started context. The probe records each step in its static TRACE list, which is cleared
 * before every test. One test builds its own InterceptHandleManager to check exclude patterns.
 */
package com.sydanex.framework.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.webapp.InterceptProbe;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Before and after handles around the marked methods of a bean of the shipped context.
 */
public class MethodInterceptionTest {

	private static InterceptProbe probe;

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
		probe = ServiceContext.getServiceByClass(InterceptProbe.class);
	}

	@Before
	public void clearTrace() {
		InterceptProbe.TRACE.clear();
	}

	@Test
	public void handlesRunInTheirOrderAroundTheCallWithItsArgumentsAndResult() {
		assertEquals("hello Tom", probe.greet("Tom"));
		// Before handles run in their order and the first sees the arguments. The method runs
		// next, and the after handle sees its result.
		assertEquals(Arrays.asList("first [Tom]", "second", "call", "last hello Tom"), InterceptProbe.TRACE);
	}

	@Test
	public void aBeforeHandleThatRefusesStopsTheCallAndTheRestAndItsResultIsReturned() {
		assertEquals("refused", probe.refused("Tom"));
		// A refusing before handle gives back its own result, and neither the method nor any other
		// handle runs.
		assertEquals(Arrays.asList("stop"), InterceptProbe.TRACE);
	}

	@Test
	public void anAfterHandleCanReplaceTheResult() {
		assertEquals("HELLO TOM", probe.shout("Tom"));
	}

	@Test
	public void anExcludePatternSetOnAManagerLeavesItsHandlesOut() {
		InterceptHandleManager manager = new InterceptHandleManager();
		// Excluding AcmeSecond's class name means no before handle is found for "second" in
		// namespace "com.acme.orders".
		manager.setExcludePackagePattens(InterceptProbe.AcmeSecond.class.getName());
		assertNull(manager.getBeforeHandle(InterceptProbe.class, "second", "com.acme.orders"));
	}

	@Test
	public void aMethodsNamespaceChoosesTheHandleOfThatNamespace() {
		// The method's namespace picks the acme handle, and it is the only step traced.
		assertEquals("ordered", probe.ordered());
		assertEquals(Arrays.asList("acme second"), InterceptProbe.TRACE);
	}
}
