/*
 * Checks that keys from the config centre reach PropertiesManager: at start, in the mirror file,
 * through key change events and through each admin address mode. The event test changes
 * centre.greeting in the running application and restores it in a finally block, because the other
 * tests read that key. loadAfresh runs ConfContextPropertyConfigurer in a class loader of its own
 * so its once-only loading runs again with other settings. awaitProp polls because asynchronous
 * events land after the trigger returns.
 */
package com.sydanex.framework.conf;

import static org.junit.Assert.assertEquals;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.spring.event.EventTrigger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The config centre (its stand-in in stubs/) through the web start: the keys of the env and app loaded at
 * start, the mirror file, each mode and key change events.
 */
public class ConfigCentreTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void keysOfTheEnvAndAppAreLoadedAtStartAndMirrored() throws Exception {
		// centre.greeting is an app key and centre.shared a common one; getProp reads both without
		// any prefix.
		assertEquals("hello from the config centre", PropertiesManager.getProp("centre.greeting"));
		assertEquals("shared by every app", PropertiesManager.getProp("centre.shared"));
		Properties mirror = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("conf.mirrorfile"))) {
			mirror.load(in);
		}
		// In the mirror file keys keep their app as prefix: centre.greeting is stored as
		// sydanex-framework.centre.greeting.
		assertEquals("hello from the config centre", mirror.getProperty("sydanex-framework.centre.greeting"));
	}

	@Test
	public void keyChangeEventsChangeWhatGetPropReturns() throws Exception {
		try {
			// Event keys read env.app.key: dev and sydanex-framework match this application, so
			// getProp("centre.greeting") changes.
			EventTrigger.triggerEventAsync(this, "DEVT_KEY_VALUE_UPDATE", "dev.sydanex-framework.centre.greeting", "changed");
			awaitProp("centre.greeting", "changed");
			// The common segment applies to every app, so dev.common.centre.added appears as
			// centre.added.
			EventTrigger.triggerEventAsync(this, "DEVT_KEY_VALUE_ADD", "dev.common.centre.added", "added");
			awaitProp("centre.added", "added");
			EventTrigger.triggerEventAsync(this, "DEVT_KEY_VALUE_REMOVE", "dev.common.centre.added");
			awaitProp("centre.added", null);
		} finally {
			// Restored synchronously, so the original value is back before the next test even if
			// an assertion above failed.
			EventTrigger.triggerEventSync(this, "DEVT_KEY_VALUE_UPDATE", "dev.sydanex-framework.centre.greeting",
					"hello from the config centre");
		}
	}

	@Test
	public void changesOfAnotherEnvOrAppAreIgnored() {
		// test.* is another env and dev.other-app.* another app; both are sent synchronously, so
		// the unchanged value can be checked at once.
		EventTrigger.triggerEventSync(this, "DEVT_KEY_VALUE_UPDATE", "test.sydanex-framework.centre.greeting", "other env");
		EventTrigger.triggerEventSync(this, "DEVT_KEY_VALUE_UPDATE", "dev.other-app.centre.greeting", "other app");
		assertEquals("hello from the config centre", PropertiesManager.getProp("centre.greeting"));
	}

	@Test
	public void eachModeLoadsTheKeysAndWithTheServerDownTheMirrorServes() throws Exception {
		String mirror = "target/conf-modes.properties";
		// Deleting the mirror first means the down-server check below can only pass on what the
		// mode loop just wrote.
		new File(mirror).delete();
		for (String mode : new String[] { "config", "opsview", "jdone/conf" }) {
			Properties loaded = loadAfresh("http://127.0.0.1:18092/" + mode, mirror);
			// Every mode path must load the app key and the common key, the latter under its
			// common. prefix.
			assertEquals(mode, "hello from the config centre", loaded.getProperty("sydanex-framework.centre.greeting"));
			assertEquals(mode, "shared by every app", loaded.getProperty("common.centre.shared"));
		}
		int downPort;
		// The port is released as soon as the socket closes, so nothing answers there and the load
		// must fall back to the mirror file written above.
		try (ServerSocket socket = new ServerSocket(0)) {
			downPort = socket.getLocalPort();
		}
		Properties fromMirror = loadAfresh("http://127.0.0.1:" + downPort + "/config", mirror);
		assertEquals("hello from the config centre", fromMirror.getProperty("sydanex-framework.centre.greeting"));
	}

	private static void awaitProp(String name, String value) throws InterruptedException {
		// Polls at most 100 times at 100 ms, about 10 s; String.valueOf turns null into "null", so
		// waiting for a removal (value null) compares too.
		for (int i = 0; i < 100 && !String.valueOf(value).equals(String.valueOf(PropertiesManager.getProp(name))); i++) {
			Thread.sleep(100);
		}
		// Asserts again so a wait that ran out fails and shows the value actually read.
		assertEquals(value, PropertiesManager.getProp(name));
	}

	/**
	 * What ConfContextPropertyConfigurer.initContextProperties gives for the config centre at the address,
	 * run in a class loader of its own: it loads once per class (a static flag) into static properties.
	 */
	private static Properties loadAfresh(String adminAddress, String mirrorFile) throws Exception {
		List<URL> classPath = new ArrayList<>();
		// Turns the test's own class path into URLs so the new loader can define the framework
		// classes itself.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.add(new File(entry).toURI().toURL());
		}
		Properties props = new Properties();
		props.setProperty("conf.appname", "sydanex-framework");
		props.setProperty("conf.env", "dev");
		props.setProperty("conf.admin.address", adminAddress);
		props.setProperty("conf.mirrorfile", mirrorFile);
		// With the platform loader as parent, application classes are not delegated, so the
		// configurer and its static flag are loaded anew here.
		try (URLClassLoader loader = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			Object configurer = loader.loadClass(ConfContextPropertyConfigurer.class.getName()).getConstructor().newInstance();
			// Called by reflection because this class is not the one the test was compiled
			// against; the loaded keys end up in props, which is returned.
			configurer.getClass().getMethod("initContextProperties", Properties.class).invoke(configurer, props);
		}
		return props;
	}
}
