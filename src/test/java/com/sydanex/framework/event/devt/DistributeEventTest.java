/*
 * Runs distributed events through the local Redis between this node and a second node in its own
 * JVM on port 18095. The second node has group i5-node2 and also proxies this node's group. The
 * second node's received event arguments and its local cache are read through its /probe/node
 * endpoint, and this node's through NodeProbe.RECEIVED. Delivery is asynchronous, so the helpers
 * poll or wait before checking. @AfterClass stops the second node.
 */
package com.sydanex.framework.event.devt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.cache.nimpl.FrameworkCache;
import com.sydanex.framework.core.cache.nimpl.FrameworkCacheFactory;
import com.sydanex.framework.webapp.NodeProbe;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Distributed events over the Redis of this machine between the web start (this node) and a second
 * node in its own JVM, of group i5-node2, which also listens to this node's group.
 */
public class DistributeEventTest {

	/**
	 * This node's group, read from the settings once the application has started.
	 */
	private static String group;
	private static String node2;

	@BeforeClass
	public static void startNodes() throws Exception {
		WebAppServer.start();
		group = PropertiesManager.getProp("event.redis.groupId");
		// startOther returns the second node's base URL.
		node2 = WebAppServer.startOther(18095, "event.redis.groupId=i5-node2", "event.redis.proxyGroups=" + group);
	}

	@AfterClass
	public static void stopSecondNode() throws InterruptedException {
		WebAppServer.stopOthers();
	}

	/** the second node's events and its local cache value of the key */
	private static String node2(String key) throws Exception {
		// The key chooses the cache entry the probe reports; "-" is passed when only the events
		// matter.
		try (InputStream in = new URL(node2 + "/probe/node?key=" + key).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void assertNode2Answers(String key, String text) throws Exception {
		String body = node2(key);
		// Polls up to 100 times at 100 ms, about ten seconds, and fails with the last body as the
		// message.
		for (int i = 0; i < 100 && !body.contains(text); i++) {
			Thread.sleep(100);
			body = node2(key);
		}
		assertTrue(body, body.contains(text));
	}

	/** whether this node got the event, once the second node had time to get it too */
	private static boolean receivedHere(String args) throws InterruptedException {
		// An absence cannot be polled for, so a fixed 300 ms gives the event time to arrive here
		// if it was going to.
		Thread.sleep(300);
		return NodeProbe.RECEIVED.contains(args);
	}

	@Test
	public void eventsReachTheAssignedGroupOrAllButTheFilteredOnes() throws Exception {
		// Assigned only to i5-node2: the second node must get the arguments, shown as "[to node2,
		// 2]", and this node must not.
		DistributeEventTrigger.triggerEventAssigned("PROBE_DEVT", new String[] { "i5-node2" }, true, "to node2", 2);
		assertNode2Answers("-", "[to node2, 2]");
		assertFalse(receivedHere("[to node2, 2]"));

		// Filtering out this node's group keeps it from here, while the second node still gets it.
		DistributeEventTrigger.triggerEventFiltered("PROBE_DEVT", new String[] { group }, true, "not here");
		assertNode2Answers("-", "[not here]");
		assertFalse(receivedHere("[not here]"));

		// A plain trigger goes to this node's group, and the second node gets it too because it
		// proxies that group.
		DistributeEventTrigger.triggerEvent("PROBE_DEVT", true, "own group");
		assertNode2Answers("-", "[own group]");
		assertTrue(receivedHere("[own group]"));

		// An event with no arguments is shown as "null" in the probe's reply.
		DistributeEventTrigger.triggerEvent("PROBE_DEVT", true);
		assertNode2Answers("-", "\"null\"");
	}

	@Test
	public void anEventNotBroadcastIsHandledByOneNodeOnly() throws Exception {
		// Not broadcast, so one node handles it. The loop waits until either node has it, and the
		// assertion then requires exactly one.
		DistributeEventTrigger.triggerEventFiltered("PROBE_DEVT", null, false, "once");
		for (int i = 0; i < 100 && !node2("-").contains("[once]") && !NodeProbe.RECEIVED.contains("[once]"); i++) {
			Thread.sleep(100);
		}
		assertEquals(!node2("-").contains("[once]"), receivedHere("[once]"));
	}

	@Test
	public void localCacheWritesAreAppliedOnTheOtherNode() throws Exception {
		// A put and then a remove in this node's local cache must show on the second node as
		// "synced" and then null.
		FrameworkCache local = FrameworkCacheFactory.getFrameworkLocalCache();
		local.put("i5-sync", "k", "synced");
		assertNode2Answers("k", "\"cached\":\"synced\"");
		local.remove("i5-sync", "k");
		assertNode2Answers("k", "\"cached\":null");
	}
}
