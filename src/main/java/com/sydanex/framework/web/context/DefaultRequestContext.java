package com.sydanex.framework.web.context;

import com.sydanex.framework.web.obj.SessionUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Reads the logged-in user from the HTTP session under the shared session user attribute name.
 */
public final class DefaultRequestContext extends AbstractRequestContext {
    public DefaultRequestContext(HttpServletRequest request) {
        super(request);
    }

    @Override
    public SessionUser getSessionUser() {
        // No session means no user; none is created here, as the response may already be committed.
        HttpSession session = getSession(false);
        return session == null ? null : (SessionUser) session.getAttribute("_const_session_user_");
    }
}
