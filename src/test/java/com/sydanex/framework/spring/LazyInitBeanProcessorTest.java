/*
 * Checks that LazyProbe, which matches the lazy-init patterns, is not built during startup but is
 * built by the first lookup. The check uses the static created flag that the probe sets.
 */
package com.sydanex.framework.spring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.webapp.lazy.LazyProbe;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Beans matching the shipped lazy.init.classPatterns are created when first asked for.
 */
public class LazyInitBeanProcessorTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void aMatchingBeanIsCreatedOnlyWhenAskedFor() {
		// This has to run before anything else asks for LazyProbe, because the static flag stays
		// true for the rest of the JVM.
		assertFalse(LazyProbe.created);
		assertNotNull(ServiceContext.getServiceByClass(LazyProbe.class));
		assertTrue(LazyProbe.created);
	}
}
