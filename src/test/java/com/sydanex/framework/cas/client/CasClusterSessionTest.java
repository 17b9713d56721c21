/*
 * Drives CAS sign-in end to end against separate web application processes. startInstances
 * launches two clustered instances and one plain instance once for the class. Each test walks the
 * browser flow through signIn, then probes /probe/context with the cookie it gets back. signIn
 * chains three HTTP calls and returns both the application session cookie and the CAS server's
 * cookie, which the sign-out test needs. The instance URLs sit in static fields that every test
 * shares, and stopInstances hands teardown to WebAppServer.stopOthers after the last test.
 */
package com.sydanex.framework.cas.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.WebAppServer.Reply;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CAS sign-in and sign-out and cluster sessions through the web start: two more instances of the shipped
 * web application (JVMs of their own) under /app with login.center.type=cas and the web.cluster profile,
 * signing in at the CAS stand-in (stubs/) and keeping their sessions in the real Redis, and one more
 * without that profile.
 */
public class CasClusterSessionTest {

	/**
	 * Base URLs, ending in /app, of the two web.cluster instances; a session cookie made on a is
	 * expected to be read on b.
	 */
	private static String a;
	private static String b;
	/**
	 * Base URL of the instance started with an empty profile, which signs in with a JSESSIONID
	 * container session instead.
	 */
	private static String single;

	@BeforeClass
	public static void startInstances() throws Exception {
		a = startCasInstance(true);
		b = startCasInstance(true);
		single = startCasInstance(false);
	}

	@AfterClass
	public static void stopInstances() throws Exception {
		WebAppServer.stopOthers();
	}

	@Test
	public void casSignInPutsTheUserAndAttributesInTheSessionAndIgnoredPathsNeedNoSignIn() throws Exception {
		// signIn(...)[0] is the application session cookie, so the user, name and org in the
		// probe's JSON must all come from that session alone.
		Reply context = WebAppServer.call("GET", a + "/probe/context", null, "X-Probe-Key", "open", "Cookie", signIn(a, "u1")[0]);
		assertEquals(200, context.status);
		assertTrue(context.body, context.body.contains("\"userId\":\"1001\""));
		assertTrue(context.body, context.body.contains("\"name\":\"Zhang San\""));
		assertTrue(context.body, context.body.contains("\"currentOrgCode\":\"ORG01\""));

		// doc.html and /v2/api-docs answer 200 with no cookie at all, while /probe/open still
		// redirects, so only those paths skip sign-in.
		assertEquals(200, WebAppServer.call("GET", a + "/doc.html", null).status);
		assertEquals(200, WebAppServer.call("GET", a + "/v2/api-docs", null).status);
		assertEquals(302, WebAppServer.call("GET", a + "/probe/open", null).status);
	}

	@Test
	public void userWithoutAttributesIsSignedInWithAnEmptySessionUser() throws Exception {
		Reply context = WebAppServer.call("GET", a + "/probe/context", null, "X-Probe-Key", "open", "Cookie", signIn(a, "u2")[0]);
		assertEquals(200, context.status);
		// u2 has no attributes, yet sign-in still succeeds: the session user has an empty
		// attributes map and a null userId.
		assertTrue(context.body, context.body.contains("\"attributes\":{}"));
		assertTrue(context.body, context.body.contains("\"userId\":null"));
	}

	@Test
	public void sessionMadeOnOneInstanceIsReadOnTheOther() throws Exception {
		String session = signIn(a, "u1")[0];
		// The SESSION= prefix shows a cluster session rather than a container one; the
		// single-instance test expects JSESSIONID.
		assertTrue(session, session.startsWith("SESSION="));
		Reply onB = WebAppServer.call("GET", b + "/probe/context", null, "X-Probe-Key", "open", "Cookie", session);
		assertEquals(200, onB.status);
		assertTrue(onB.body, onB.body.contains("\"name\":\"Zhang San\""));
	}

	@Test
	public void signOutAtTheCasServerEndsTheSessionOnEveryInstance() throws Exception {
		String[] cookies = signIn(a, "u1");
		// cookies[1] is the CAS server's own cookie, so this logout ends the CAS sign-in that
		// issued u1's ticket.
		Reply signedOut = WebAppServer.call("GET", "http://127.0.0.1:18093/cas/logout", null, "Cookie", cookies[1]);
		assertEquals("signed out", signedOut.body);
		// After the CAS logout the same session cookie redirects to sign-in on both instances, not
		// only on the one that made it.
		assertEquals(302, WebAppServer.call("GET", a + "/probe/context", null, "X-Probe-Key", "open", "Cookie", cookies[0]).status);
		assertEquals(302, WebAppServer.call("GET", b + "/probe/context", null, "X-Probe-Key", "open", "Cookie", cookies[0]).status);
	}

	@Test
	public void withoutTheClusterProfileANewBrowserSignsInAtItsFirstTryWithAContainerSession() throws Exception {
		String session = signIn(single, "u1")[0];
		// signIn already asserted the redirect back to /probe/context, so one round of the flow is
		// enough here.
		assertTrue(session, session.startsWith("JSESSIONID="));
		Reply context = WebAppServer.call("GET", single + "/probe/context", null, "X-Probe-Key", "open", "Cookie", session);
		assertTrue(context.body, context.body.contains("\"userId\":\"1001\""));
	}

	/**
	 * Follows the sign-in of user (password USER-secret) from an unsigned request at the instance; returns
	 * its session cookie and the CAS server's sign-in cookie.
	 */
	private static String[] signIn(String instance, String user) throws Exception {
		// Step one: an unsigned probe must be redirected (302) to the CAS login page, with this
		// instance as the service.
		Reply toLogin = WebAppServer.call("GET", instance + "/probe/context", null, "X-Probe-Key", "open");
		assertEquals(302, toLogin.status);
		assertTrue(toLogin.header("Location"), toLogin.header("Location").startsWith("http://127.0.0.1:18093/cas/login?service="));
		// Step two: posting the credentials to that URL, for example u1 with u1-secret, returns a
		// redirect carrying the ticket and sets the CAS cookie.
		Reply ticket = WebAppServer.call("POST", toLogin.header("Location"), "username=" + user + "&password=" + user + "-secret");
		// Step three: following the ticket URL lets the instance validate it; it then redirects to
		// the first requested path and sets its session cookie.
		Reply validated = WebAppServer.call("GET", ticket.header("Location"), null, "X-Probe-Key", "open");
		assertEquals(instance + "/probe/context", validated.header("Location"));
		// split(";")[0] keeps only name=value of each Set-Cookie, e.g. SESSION=abc out of
		// SESSION=abc; Path=/app, ready for a Cookie header.
		return new String[] { validated.header("Set-Cookie").split(";")[0], ticket.header("Set-Cookie").split(";")[0] };
	}

	private static String startCasInstance(boolean cluster) throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the try block closes the socket so the
		// new instance can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// serverNames is the instance's own address, so the CAS service URL points back at it; an
		// empty profile value leaves web.cluster off, and /app matches the context path.
		return WebAppServer.startOther(port, "jetty.contextPath=/app", "login.center.type=cas",
				"spring.profiles.active=" + (cluster ? "web.cluster" : ""), "cas.filter.serverNames=http://127.0.0.1:" + port) + "/app";
	}
}
