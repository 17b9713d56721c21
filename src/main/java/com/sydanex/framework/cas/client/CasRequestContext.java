/*
 * Builds the current user from a CAS login and caches it in the session, so the assertion is read
 * only on the first call for each session.
 */
package com.sydanex.framework.cas.client;

import com.sydanex.framework.web.context.AbstractRequestContext;
import com.sydanex.framework.web.obj.SessionUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;

public class CasRequestContext extends AbstractRequestContext {
    
	public CasRequestContext(HttpServletRequest request) {
		super(request);
	}

	@Override
	public final SessionUser getSessionUser() {
		// A cached user is returned as is; the assertion is read again only while none is stored.
		SessionUser sessionUser = (SessionUser) this.getSession().getAttribute("_const_session_user_");
		if (sessionUser == null) {
			// When no assertion is found, null is returned and nothing is cached, so later calls
			// try again.
			AttributePrincipal principal = retrievePrincipalFromSessionOrRequest();
			if (principal != null) {
				sessionUser = new SessionUser();
				sessionUser.addAttributes(principal.getAttributes());
				this.getSession().setAttribute("_const_session_user_", sessionUser);
			}
		}
		return sessionUser;
	}
	
    private AttributePrincipal retrievePrincipalFromSessionOrRequest() {
        final HttpSession session = this.getSession(false);
        
        // Looks in the request attributes only when getSession(false) returns null, and otherwise
        // only in the session.
        final Assertion assertion = session == null ? (Assertion) this
                .getAttribute(CASConst.CONST_CAS_ASSERTION) : (Assertion) session
                .getAttribute(CASConst.CONST_CAS_ASSERTION);
        return assertion == null ? null : assertion.getPrincipal();
    }
	
}
