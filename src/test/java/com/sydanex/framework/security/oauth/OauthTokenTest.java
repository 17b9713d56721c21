package com.sydanex.framework.security.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.WebAppServer.Reply;
import com.sydanex.framework.core.utils.StringUtils;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OAuth tokens through the web start: a token JSON as an OAuth server issues it, kept in the session,
 * and RestApiInterceptor running a validator on WebContext.isOauthAuthorizedRequest.
 */
public class OauthTokenTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void tokenIsReadAndItsAuthoritiesDecideWhichPathsPass() throws Exception {
		// exp is in seconds, so this is an hour from now.
		String session = keep(token(System.currentTimeMillis() / 1000 + 3600));
		Reply granted = WebAppServer.call("GET", "/oauth/probe/orders", null, "Cookie", session);
		assertEquals(200, granted.status);
		// The scope string is split on its spaces, and the resource id comes from the authority
		// that granted the path.
		assertEquals("{\"clientId\":\"client-1\",\"scope\":[\"read\",\"write\"],\"accessToken\":\"at-1\","
				+ "\"refreshToken\":\"rt-1\",\"resourceId\":\"orders\"}", granted.body);

		// /users matches no authority pattern, so a valid token still refuses it.
		Reply outside = WebAppServer.call("GET", "/oauth/probe/users", null, "Cookie", session);
		assertTrue(outside.body, outside.body.contains("\"isSuccess\":false"));
		assertTrue(outside.body, outside.body.contains("not granted by the OAuth token"));
	}

	@Test
	public void expiredTokenGrantsNothing() throws Exception {
		// Expired a minute ago.
		String session = keep(token(System.currentTimeMillis() / 1000 - 60));
		Reply refused = WebAppServer.call("GET", "/oauth/probe/orders", null, "Cookie", session);
		assertTrue(refused.body, refused.body.contains("not granted by the OAuth token"));
	}

	/** keeps the token in a new session; returns the session cookie */
	private static String keep(String token) throws Exception {
		// The token goes in a form body, hence the URL encoding.
		Reply kept = WebAppServer.call("POST", "/oauth/probe/token", "token=" + URLEncoder.encode(token, "UTF-8"));
		assertEquals("kept", kept.body);
		// Keeps only the name=value part of the cookie, without its attributes.
		return kept.header("Set-Cookie").split(";")[0];
	}

	/**
	 * a token as an OAuth server issues it, with a plain role and a resource authority granting
	 * /oauth/probe/orders*, expiring at exp (seconds)
	 */
	private static String token(long exp) {
		String resource = "{\"id\":\"orders\",\"type\":\"api\",\"uri\":\"/oauth/probe/orders*\",\"scope\":\"read\"}";
		return "{\"client_id\":\"client-1\",\"scope\":\"read write\",\"authorities\":[\"ROLE_CLIENT\",\"api:"
				+ StringUtils.encode216(resource) + "\"],\"exp\":" + exp
				+ ",\"access_token\":\"at-1\",\"refresh_token\":\"rt-1\"}";
	}
}
