/*
 * Checks the singleton GroovyShellEngine: evaluating expressions with variable bindings and
 * expanding ${} templates. Templates keep "$(" and "$." text literal and are trimmed, and a null
 * template gives an empty string. An unknown template variable fails as ProgramException. A
 * script's bindings do not carry over to the next call.
 */
package com.sydanex.framework.core.shell.groovy;

import static org.junit.Assert.assertEquals;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.exception.ProgramException;

import groovy.lang.MissingPropertyException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Groovy scripts and templates.
 */
public class GroovyShellEngineTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void scriptsAndTemplatesTakeTheVariablesAndKeepDollarParenAndDollarDot() {
		Map<String, Object> vars = new HashMap<>();
		vars.put("qty", 3);
		vars.put("name", "Tom");
		GroovyShellEngine engine = GroovyShellEngine.getInstance();
		assertEquals(6, engine.execute("qty * 2", vars));
		// The template's outer spaces are trimmed. Only ${} is expanded, and the "$(sel)" and
		// "$.x" text passes through unchanged.
		assertEquals("Tom has 3: $(sel).val() $.x", engine.parseString(" ${name} has ${qty}: $(sel).val() $.x ", vars));
		assertEquals("$(sel) as is", engine.parseString("$(sel) as is", null));
		assertEquals("", engine.parseString(null, vars));
	}

	@Test(expected = ProgramException.class)
	public void aTemplateWithAnUnknownVariableFails() {
		// A template error comes back wrapped as ProgramException.
		GroovyShellEngine.getInstance().parseString("${noSuchVariable}", null);
	}

	@Test(expected = MissingPropertyException.class)
	public void aCallDoesNotSeeAnEarlierCallsVariables() {
		GroovyShellEngine engine = GroovyShellEngine.getInstance();
		assertEquals(10, engine.execute("price * 2", Collections.singletonMap("price", 5)));
		// Without vars, the second call cannot see the first call's price. The script error
		// surfaces as Groovy's own MissingPropertyException, not wrapped.
		engine.execute("price * 2", null);
	}
}
