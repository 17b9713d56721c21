/*
 * Checks two CAS sign-in rules with the web application running; startWebApp launches it before
 * the tests, and WebAppServer.start starts it only on the first call. The first test feeds URLs to
 * an IgnoreRequestUrlMatcher. The second registers a fake session in the shared sign-out storage,
 * ends it through the listener and expects its ticket mapping to be gone.
 */
package com.sydanex.framework.cas.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.jasig.cas.client.session.SessionMappingStorage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the CAS sign-in rests on: which URLs IgnoreRequestUrlMatcher lets through, and the sign-out
 * mapping of a session that ended.
 */
public class CasClientRulesTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void ignorePatternsAreTheConfiguredOnesAndTheDefaultsBelowTheContextPath() {
		IgnoreRequestUrlMatcher matcher = new IgnoreRequestUrlMatcher();
		// The blank entry between the commas must be skipped. Query strings and fragments must not
		// stop a match, and receiveData under /api/rest/dataexchange must match even though it is
		// not configured here.
		matcher.setPattern("/probe/open, ,/reports/*");
		assertTrue(matcher.matches("http://127.0.0.1:8080/app/probe/open?ticket=ST-1"));
		assertTrue(matcher.matches("http://127.0.0.1:8080/app/reports/daily#top"));
		assertTrue(matcher.matches("https://host/app/api/rest/dataexchange/receiveData"));
		assertFalse(matcher.matches("http://127.0.0.1:8080/app/probe/openx"));
		// /probe/open appears only in the query string here, so a match must come from the path
		// alone.
		assertFalse(matcher.matches("http://127.0.0.1:8080/app/probe/context?x=/probe/open"));
	}

	@Test
	public void endedSessionIsDroppedFromTheSignOutMapping() {
		// The proxy answers getId with "ended-session" and returns null for every other call.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> "getId".equals(method.getName()) ? "ended-session" : null);
		SessionMappingStorage storage = CustomSingleSignOutHttpSessionListener.getSessionMappingStorage();
		storage.addSessionById("ST-ended", session);
		new CustomSingleSignOutHttpSessionListener().sessionDestroyed(new HttpSessionEvent(session));
		assertNull(storage.removeSessionByMappingId("ST-ended"));
	}
}
