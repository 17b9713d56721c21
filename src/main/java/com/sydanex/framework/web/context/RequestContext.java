/*
 * Adds a logged-in user lookup to the servlet request and names the session attributes that hold
 * the user and the OAuth session.
 */
package com.sydanex.framework.web.context;

import com.sydanex.framework.web.obj.SessionUser;

import javax.servlet.http.HttpServletRequest;

public interface RequestContext extends HttpServletRequest {
	
	public static final String SESSION_USER_ATTR_NAME = "_const_session_user_";
	public static final String OAUTH_SESSION_ATTR_NAME = "_const_oauth_session_";

	SessionUser getSessionUser();
}
