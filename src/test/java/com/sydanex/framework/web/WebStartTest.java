/*
 * Drives the web start end to end after WebAppServer.start() has run once for the class. Requests
 * go through WebAppServer.call with a method, a path, an optional form body and header name/value
 * pairs, and come back as a Reply with status, headers and body. Most assertions search the JSON
 * body as text. The probe controllers and validators of the webapp package supply the endpoints,
 * and EventRecorder supplies the events the REST call raises. Two tests change the JWT secret or
 * expiry and put them back in finally, so later tests see the shipped values.
 */
package com.sydanex.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.WebAppServer.Reply;
import com.sydanex.framework.config.project.ProjectInfoHolder;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.data.exchange.ExchangeData;
import com.sydanex.framework.log.entity.FrameworkApiCallLog;
import com.sydanex.framework.lock.DistributedLockManagerFactory;
import com.sydanex.framework.security.oauth.token.ThirdPartyOauthToken;
import com.sydanex.framework.security.token.FrameworkTokenManager;
import com.sydanex.framework.security.token.FrameworkTokenManagerFactory;
import com.sydanex.framework.security.token.login.UserLoginPrincipal;
import com.sydanex.framework.security.token.login.UserLoginToken;
import com.sydanex.framework.spring.ContextPropertyConfigurer;
import com.sydanex.framework.web.filter.MainFilter;
import com.sydanex.framework.web.obj.SessionUser;
import com.sydanex.framework.webapp.EventRecorder;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the web start, each through the shipped web.xml and Spring context in Jetty.
 */
public class WebStartTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void systemStartServletRanToItsEnd() {
		// The test reads these as signs that the start servlet ran to its end. The request root
		// path is expected to be the empty string.
		assertNotNull(ServiceContext.getServiceByName("propertyConfigurer"));
		assertNotNull(ProjectInfoHolder.getProject("sydanex-framework"));
		assertNotNull(DistributedLockManagerFactory.getDistributedLockManager());
		assertEquals("", WebContext.REQUEST_ROOT_PATH);
	}

	@Test
	public void requestPassesThroughTheRequestContextAndIgnoredPathsDoNot() throws Exception {
		// X-Probe-Key: open is sent because ProbeValidator refuses ProbeController calls without
		// it.
		Reply reply = WebAppServer.call("GET", "/probe/context?a=1", null, "X-Probe-Key", "open");
		assertEquals(200, reply.status);
		assertTrue(reply.header("P3P").startsWith("CP="));
		assertTrue(reply.body, reply.body.contains("\"wrapped\":true"));
		assertTrue(reply.body, reply.body.contains("\"requestIsContext\":true"));
		// The in-process server is called over loopback, so the client IP seen is 127.0.0.1.
		assertTrue(reply.body, reply.body.contains("\"clientIp\":\"127.0.0.1\""));
		assertTrue(reply.body, reply.body.contains("\"params\":{\"a\":\"1\"}"));

		// This path maps to the same method but is expected to bypass the request context (wrapped
		// false), while the P3P header is still set.
		Reply ignored = WebAppServer.call("GET", "/static/probe", null, "X-Probe-Key", "open");
		assertNotNull(ignored.header("P3P"));
		assertTrue(ignored.body, ignored.body.contains("\"wrapped\":false"));
		assertTrue(ignored.body, ignored.body.contains("\"requestIsContext\":false"));
	}

	@Test
	public void restCallsAnswerJsonValidateAndLogTheCall() throws Exception {
		// The JSON is URL-encoded and sent as the form field named data.
		String data = "{\"bizId\":\"web-start-1\",\"bizType\":\"order\",\"bizData\":\"hello\"}";
		Reply received = WebAppServer.call("POST", "/api/rest/dataexchange/receiveData",
				"data=" + URLEncoder.encode(data, "UTF-8"));
		assertEquals(200, received.status);
		assertTrue(received.header("Content-Type").startsWith("application/json"));
		assertTrue(received.body, received.body.contains("\"isSuccess\":true"));
		// The predicate picks this call's event by its bizId, so events kept from other calls
		// don't match.
		EventRecorder.await("EVENT_DATA_RECEIVE",
				event -> "web-start-1".equals(((ExchangeData) event.getTranArgs()[0]).getBizId()));
		FrameworkApiCallLog log = (FrameworkApiCallLog) EventRecorder.await("EVENT_API_CALL_LOG_COLLECT",
				event -> ((FrameworkApiCallLog) event.getTranArgs()[0]).getReqParam().contains("web-start-1")).getTranArgs()[0];
		assertEquals("/api/rest/dataexchange/receiveData", log.getApiMark());
		assertEquals("1", log.getRespResult());

		// With a JSON Accept header and XMLHttpRequest, the failure is expected as JSON carrying
		// the exception's toString. Without them, the same failure comes back as an HTML page.
		Reply failed = WebAppServer.call("GET", "/probe/fail", null, "X-Probe-Key", "open",
				"Accept", "application/json", "X-Requested-With", "XMLHttpRequest");
		assertTrue(failed.body, failed.body.contains("\"isSuccess\":false"));
		assertTrue(failed.body, failed.body.contains("程序异常，异常信息：java.lang.IllegalStateException: probe failure"));
		Reply page = WebAppServer.call("GET", "/probe/fail", null, "X-Probe-Key", "open");
		assertTrue(page.header("Content-Type"), page.header("Content-Type").startsWith("text/html"));
		assertTrue(page.body, page.body.contains("<p>java.lang.IllegalStateException: probe failure</p>"));
	}

	@Test
	public void apiDocsListTheEndpointsAndOneGroupPerApiModule() throws Exception {
		Reply docs = WebAppServer.call("GET", "/v2/api-docs", null);
		assertEquals(200, docs.status);
		assertTrue(docs.body, docs.body.contains("/probe/context"));
		Reply groups = WebAppServer.call("GET", "/swagger-resources", null);
		// The group list must contain one group named "framework api", and that group's docs must
		// include the probe paths.
		assertTrue(groups.body, groups.body.contains("\"name\":\"framework api\""));
		Reply group = WebAppServer.call("GET", "/v2/api-docs?group=" + URLEncoder.encode("framework api", "UTF-8"), null);
		assertTrue(group.body, group.body.contains("/probe/fail"));
		Reply ui = WebAppServer.call("GET", "/doc.html", null);
		assertEquals(200, ui.status);
	}

	@Test
	public void loginTokensAreIssuedCheckedRefreshedAndRefusedWhenAltered() {
		FrameworkTokenManager<UserLoginToken> manager = FrameworkTokenManagerFactory.getTokenManager(UserLoginToken.class);
		UserLoginPrincipal principal = new UserLoginPrincipal();
		principal.setTuid("u1");
		UserLoginToken token = manager.grantToken(principal);
		assertTrue(token.getExpires() > System.currentTimeMillis());
		assertEquals("u1", manager.checkToken(token.getAccessToken()).getAdditionalInfo().getTuid());
		assertEquals("u1", manager.refreshToken(token.getRefreshToken()).getAdditionalInfo().getTuid());
		// Changing the last two characters of the access token, e.g. "...abcd" to "...abxx", must
		// make checkToken throw.
		String altered = token.getAccessToken().substring(0, token.getAccessToken().length() - 2) + "xx";
		assertRefused(manager, altered);

		// A SessionUser's identity token must check as a login token whose tuid is the user id.
		SessionUser user = new SessionUser();
		user.setUserId("u2");
		assertEquals("u2", manager.checkToken(user.getIdentityToken()).getAdditionalInfo().getTuid());
	}

	@Test
	public void loginTokensAreSignedWithTheConfiguredKey() {
		FrameworkTokenManager<UserLoginToken> manager = FrameworkTokenManagerFactory.getTokenManager(UserLoginToken.class);
		UserLoginPrincipal principal = new UserLoginPrincipal();
		principal.setTuid("u1");
		UserLoginToken shipped = manager.grantToken(principal);
		// The secret is expected to be read when a token is used. A token signed before the change
		// is refused, and one granted after it passes; finally clears the property for the other
		// tests.
		System.setProperty("security.token.jwt.secret", "AnotherDeploymentsKey000");
		try {
			assertRefused(manager, shipped.getAccessToken());
			assertEquals("u1", manager.checkToken(manager.grantToken(principal).getAccessToken()).getAdditionalInfo().getTuid());
		} finally {
			System.clearProperty("security.token.jwt.secret");
		}
	}

	@Test
	public void aManagerImplementingTheInterfaceIsRegisteredForItsTokenType() {
		// The anonymous manager answers null everywhere. Only its registration under
		// ThirdPartyOauthToken is checked, and assertSame requires the factory to return this very
		// instance.
		FrameworkTokenManager<ThirdPartyOauthToken> manager = new FrameworkTokenManager<ThirdPartyOauthToken>() {
			public ThirdPartyOauthToken grantToken(Object principal) { return null; }
			public ThirdPartyOauthToken checkToken(Object accessToken) { return null; }
			public ThirdPartyOauthToken refreshToken(Object refreshToken) { return null; }
			public void removeToken(Object accessToken) { }
			public Object buildAuthorizeObject(ThirdPartyOauthToken token) { return null; }
		};
		FrameworkTokenManagerFactory.register(manager);
		assertSame(manager, FrameworkTokenManagerFactory.getTokenManager(ThirdPartyOauthToken.class));
	}

	@Test
	public void validatorsFollowTheClassAndMethodAnnotations() throws Exception {
		// Without X-Probe-Key the validator's refusal is the answer, while /probe/open, marked
		// ApiAccessNotValidate, still answers.
		Reply refused = WebAppServer.call("GET", "/probe/context", null);
		assertTrue(refused.body, refused.body.contains("\"message\":\"probe key missing\""));
		assertTrue(refused.body, refused.body.contains("\"isSuccess\":false"));
		assertEquals("open", WebAppServer.call("GET", "/probe/open", null).body);
	}

	@Test
	public void expiredLoginTokenIsRefused() throws Exception {
		FrameworkTokenManager<UserLoginToken> manager = FrameworkTokenManagerFactory.getTokenManager(UserLoginToken.class);
		UserLoginPrincipal principal = new UserLoginPrincipal();
		principal.setTuid("u1");
		// The restore value 86400 is one day in seconds, so 1 is one second and the 1.5 s sleep
		// outlasts it. The grant sits inside try so the expiry is restored even if the grant
		// throws.
		ContextPropertyConfigurer.refreshProperties("security.token.jwt.expires", "1");
		UserLoginToken token;
		try {
			token = manager.grantToken(principal);
		} finally {
			ContextPropertyConfigurer.refreshProperties("security.token.jwt.expires", "86400");
		}
		Thread.sleep(1500);
		assertRefused(manager, token.getAccessToken());
	}

	@Test
	public void ignorePatternsAreTheConfiguredOnesAndTheStaticDefaults() {
		MainFilter filter = new MainFilter();
		filter.setIgnoreUrlPatterns("/open/*, ,/health");
		assertTrue(filter.isNeedIgnore("/open/a/b"));
		assertTrue(filter.isNeedIgnore("/health"));
		assertTrue(filter.isNeedIgnore("/css/site.css"));
		assertFalse(filter.isNeedIgnore("/healthz"));
		assertFalse(filter.isNeedIgnore("/api/open"));
	}

	/**
	 * Any RuntimeException from checkToken counts as a refusal. A normal return, even of null,
	 * fails the test.
	 */
	static void assertRefused(FrameworkTokenManager<UserLoginToken> manager, String accessToken) {
		try {
			manager.checkToken(accessToken);
		} catch (RuntimeException e) {
			return;
		}
		throw new AssertionError("token accepted: " + accessToken);
	}
}
