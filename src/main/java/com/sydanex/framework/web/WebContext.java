/*
 * Keeps the current request and response contexts in a per-thread slot, so static helpers can
 * reach them without the request being passed around. A filter calls init before handling a
 * request and clear afterwards. Between those calls the getters read the slot; when it is empty
 * they return null, an empty string or an empty map. The session user lookup falls back from the
 * plain session attribute to an OAuth session whose token grants the current servlet path.
 */
package com.sydanex.framework.web;

import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.security.oauth.OauthSession;
import com.sydanex.framework.security.oauth.token.ThirdPartyOauthToken;
import com.sydanex.framework.web.context.RequestContext;
import com.sydanex.framework.web.context.ResponseContext;
import com.sydanex.framework.web.obj.SessionUser;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class WebContext {
    private RequestContext requestContext;
    private ResponseContext responseContext;
    /**
     * There is one instance per thread. Servlet threads are pooled, so a slot left set would carry
     * one request's context into a later request on the same thread.
     */
    private static ThreadLocal<WebContext> threadlocal = new ThreadLocal<>();

    public RequestContext getReqContext() {
        return requestContext;
    }

    public ResponseContext getRespContext() {
        return responseContext;
    }

    public WebContext(RequestContext request, ResponseContext response) {
        requestContext = request;
        responseContext = response;
    }

    /**
     * Any context already bound to this thread is replaced, so a context left over from an earlier
     * request does not outlive the next init.
     */
    public static void init(RequestContext request, ResponseContext response) {
        if (threadlocal.get() != null) {
            threadlocal.remove();
        }
        WebContext context = new WebContext(request, response);
        threadlocal.set(context);
    }

    public static void clear() {
        if (threadlocal.get() != null) {
            threadlocal.remove();
        }
    }

    public static RequestContext getRequestContext() {
        if (threadlocal.get() == null) {
            return null;
        }
        return threadlocal.get().getReqContext();
    }

    public static ResponseContext getResponseContext() {
        if (threadlocal.get() == null) {
            return null;
        }
        return threadlocal.get().getRespContext();
    }

    public static SessionUser getSessionUser() {
        if (getRequestContext() == null) {
            return null;
        }
        SessionUser sessionUser = getRequestContext().getSessionUser();
        // The OAuth fallback applies only when the session holds no user and
        // isOauthAuthorizedRequest accepts the request.
        if (sessionUser == null && getOauthSession() != null) {
            sessionUser = getOauthSession().getSessionUser();
        }
        return sessionUser;
    }

    public static String getClientIp() {
        if (getRequestContext() == null) {
            return "";
        }
        // Headers are tried in this order: X-Real-IP, x-forwarded-for, Proxy-Client-IP,
        // WL-Proxy-Client-IP. Each is skipped when empty or "unknown", and the socket address
        // comes last; a forwarded header is returned exactly as sent, so a list such as "a, b"
        // comes back whole.
        String requestIp = getRequestContext().getHeader("X-Real-IP");
        if (StringUtils.isEmpty(requestIp) || "unknown".equalsIgnoreCase(requestIp))
            requestIp = getRequestContext().getHeader("x-forwarded-for");
        if (StringUtils.isEmpty(requestIp) || "unknown".equalsIgnoreCase(requestIp))
            requestIp = getRequestContext().getHeader("Proxy-Client-IP");
        if (StringUtils.isEmpty(requestIp) || "unknown".equalsIgnoreCase(requestIp))
            requestIp = getRequestContext().getHeader("WL-Proxy-Client-IP");
        if (StringUtils.isEmpty(requestIp) || "unknown".equalsIgnoreCase(requestIp))
            requestIp = getRequestContext().getRemoteAddr();
        return requestIp;
    }

    /**
     * Keeps only the first value of each parameter, and a parameter with no values maps to "". For
     * example, ?x=1&x=2 yields x -> "1".
     */
    public static Map<String, String> getRequestParameterMap() {
        Map<String, String> params = new HashMap<>(0);
        HttpServletRequest request = getRequestContext();
        if (request == null) {
            return params;
        }
        Map<String, String[]> map = request.getParameterMap();
        for (Map.Entry<String, String[]> entry : map.entrySet()) {
            String key = entry.getKey();
            String[] values = map.get(key);
            if (values == null || values.length == 0) {
                params.put(key, "");
                continue;
            }
            params.put(key, values[0]);
        }
        return params;
    }

    public static OauthSession getOauthSession() {
        if (isOauthAuthorizedRequest()) {
            // Plain getSession() is reached only after isOauthAuthorizedRequest has found an
            // existing session holding the OAuth attribute.
            return (OauthSession) getRequestContext().getSession().getAttribute("_const_oauth_session_");
        } else {
            return null;
        }
    }

    public static boolean isOauthAuthorizedRequest() {
        if (getRequestContext() == null) {
            return false;
        }
        HttpSession session = getRequestContext().getSession(false);
        OauthSession oauthSession = session == null ? null
                : (OauthSession) session.getAttribute("_const_oauth_session_");
        if (oauthSession == null || oauthSession.getToken() == null) {
            return false;
        }
        ThirdPartyOauthToken token = (ThirdPartyOauthToken) oauthSession.getToken();
        // The request counts as OAuth-authorized only when the token has a client resource
        // registered for this servlet path.
        if (token.getClientOauthResource(getRequestContext().getServletPath()) == null) {
            return false;
        }
        return true;
    }

    public static String DEPLOY_ROOT_PATH = "";

    public static String CLASS_PATH = "";

    public static String REQUEST_ROOT_PATH = "";
}
