package com.sydanex.framework.webapp;

import com.sydanex.framework.api.annotation.ApiAccessNotValidate;
import com.sydanex.framework.api.annotation.ApiAccessValidate;
import com.sydanex.framework.security.oauth.OauthSession;
import com.sydanex.framework.security.oauth.token.ThirdPartyOauthToken;
import com.sydanex.framework.web.WebContext;
import com.sydanex.framework.web.context.RequestContext;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * An application's OAuth-protected endpoints, used by the OAuth tests: /oauth/probe/token keeps a token
 * JSON an OAuth server issued in the session (as the application does once it has the token); the others
 * answer what the token grants, when OauthProbeValidator lets them through.
 */
@RestController
@ApiAccessValidate("oauthProbeValidator")
public class OauthProbeController {

	/**
	 * This path is left out of oauthProbeValidator because it is how a token first gets into the
	 * session, so checking it would refuse every call.
	 */
	@ApiAccessNotValidate("oauthProbeValidator")
	@RequestMapping("/oauth/probe/token")
	public String token(HttpServletRequest request, @RequestParam String token) {
		OauthSession oauthSession = new OauthSession();
		oauthSession.setToken(new ThirdPartyOauthToken(token));
		// Each call replaces any token kept earlier in this session, so the latest token JSON
		// decides what later calls are granted.
		request.getSession().setAttribute(RequestContext.OAUTH_SESSION_ATTR_NAME, oauthSession);
		return "kept";
	}

	@RequestMapping({ "/oauth/probe/orders", "/oauth/probe/users" })
	public Map<String, Object> resource(HttpServletRequest request) {
		// The cast holds only for tokens kept by token(); the validator lets this method run only
		// for an OAuth-authorized request.
		ThirdPartyOauthToken token = (ThirdPartyOauthToken) WebContext.getOauthSession().getToken();
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("clientId", token.getClientId());
		result.put("scope", token.getScope());
		result.put("accessToken", token.getAccessToken());
		result.put("refreshToken", token.getRefreshToken());
		// The resource is looked up by servlet path, so /oauth/probe/orders and /oauth/probe/users
		// can answer different ids from one method.
		result.put("resourceId", token.getClientOauthResource(request.getServletPath()).getId());
		return result;
	}
}
