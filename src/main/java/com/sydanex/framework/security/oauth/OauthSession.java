/*
 * Serializable holder pairing the current framework token with the session user. Reading the token
 * discards it once it has expired.
 */
package com.sydanex.framework.security.oauth;

import com.sydanex.framework.security.token.FrameworkToken;
import com.sydanex.framework.web.obj.SessionUser;

import java.io.Serializable;

public class OauthSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private FrameworkToken token;

	private SessionUser sessionUser;

	/**
	 * Reading has a side effect: a token with no expiry, or with an expiry in milliseconds before
	 * now, is cleared from the session, and null is returned.
	 */
	public FrameworkToken getToken() {
		if(token != null) {
			if(token.getExpires() == null || token.getExpires() < System.currentTimeMillis()) {
				token = null;
			}
		}
		return token;
	}

	public void setToken(FrameworkToken token) {
		this.token = token;
	}

	public SessionUser getSessionUser() {
		return sessionUser;
	}

	public void setSessionUser(SessionUser sessionUser) {
		this.sessionUser = sessionUser;
	}

}
