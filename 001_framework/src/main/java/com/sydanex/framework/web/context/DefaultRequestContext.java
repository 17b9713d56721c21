package com.sydanex.framework.web.context;

import com.sydanex.framework.web.obj.SessionUser;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the logged-in user from the HTTP session under the shared session user attribute name.
 */
public final class DefaultRequestContext extends AbstractRequestContext {
    public DefaultRequestContext(HttpServletRequest request) {
        super(request);
    }

    @Override
    public SessionUser getSessionUser() {
        // getSession() creates a session when none exists, so this call never sees a null session.
        return (SessionUser) getSession().getAttribute("_const_session_user_");
    }
}
