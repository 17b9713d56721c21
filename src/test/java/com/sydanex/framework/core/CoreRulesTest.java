/*
 * Checks small framework rules directly: the encode216 string codec, Jackson serialization that
 * keeps types, object cloning, property lookup with a fallback and method signatures from
 * ClassUtil. Only the property test needs the running application, and it starts the application
 * itself; the others call static utilities.
 */
package com.sydanex.framework.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.PropertyUtil;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;
import com.sydanex.framework.spring.ContextPropertyConfigurer;
import com.sydanex.framework.spring.utils.ClassUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CoreRulesTest {

	@Test
	public void encode216RoundTripsAndHidesTheSeparator() {
		// The sample mixes a colon, JSON and non-ASCII text; the encoded form must hold no colon,
		// and decode2String must return the exact source.
		String source = "u1-1700000000000:{\"uri\":\"/api/*\"}用户";
		String encoded = StringUtils.encode216(source);
		assertFalse(encoded.contains(":"));
		assertEquals(source, StringUtils.decode2String(encoded));
	}

	@Test
	public void serializerKeepsTypesWithoutBeingTold() {
		// deserialize gets no target type, so the bytes must carry it: String[] comes back as
		// String[], 5L as Long, and map values as Long.
		Object strings = JacksonSerializerUtil.deserialize(JacksonSerializerUtil.serialize(new String[] { "a", "b" }));
		assertArrayEquals(new String[] { "a", "b" }, (String[]) strings);
		assertEquals(Long.valueOf(5L), JacksonSerializerUtil.deserialize(JacksonSerializerUtil.serialize(5L)));
		Map<String, Object> map = new HashMap<>();
		map.put("k", 7L);
		assertEquals(map, JacksonSerializerUtil.deserialize(JacksonSerializerUtil.serialize(map)));
		// a plain string stays plain JSON, so a key pattern built from it still globs in Redis
		assertEquals("\"a::b\"", new String(JacksonSerializerUtil.serialize("a::b")));
	}

	/**
	 * Public fields holding an enum and a primitive array, the two cases the clone test checks.
	 */
	public static class Timing {
		public TimeUnit unit = TimeUnit.SECONDS;
		public long[] steps = { 1, 5 };
	}

	@Test
	public void aCloneKeepsEnumsAndCopiesArrays() throws Exception {
		Timing timing = new Timing();
		timing.unit = TimeUnit.MINUTES;
		// The clone keeps the same enum constant but gets its own array with equal contents, so
		// changing one array leaves the other alone.
		Timing clone = (Timing) PropertyUtil.cloneObject(timing);
		assertEquals(TimeUnit.MINUTES, clone.unit);
		assertArrayEquals(new long[] { 1, 5 }, clone.steps);
		assertNotSame(timing.steps, clone.steps);
	}

	@Test
	public void propertiesManagerReadsTheShippedPropertiesAndFallsBack() throws Exception {
		// Started here because getProp reads the properties the application loads at start.
		WebAppServer.start();
		assertEquals("sydanex-framework", PropertiesManager.getProp("conf.appname"));
		// The two-argument getProp returns the given default for a key that is absent.
		assertEquals("fallback", PropertiesManager.getProp("no.such.key", "fallback"));
		// without a system-properties mode name the configurer's default mode applies
		assertEquals("sydanex-framework", ContextPropertyConfigurer.getPropertyValue("conf.appname", "", null));
	}

	interface Greeter {
		String greet(String name, int times);
	}

	@Test
	public void methodDetailInfoNamesTheParametersOfAnAbstractMethod() throws Exception {
		// greet is abstract, yet the expected text names its parameters, with simple type names
		// and no space after the comma.
		assertEquals("greet(String name,int times)",
				ClassUtil.getMethodDetailInfo(Greeter.class.getMethod("greet", String.class, int.class)));
	}
}
