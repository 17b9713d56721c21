package com.sydanex.framework.webapp;

import com.sydanex.framework.api.ApiReturnResult;
import com.sydanex.framework.api.validator.RestApiValidator;
import com.sydanex.framework.web.WebContext;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;

/**
 * An application's validator: lets a call to OauthProbeController through (null) only when the OAuth
 * token kept in the session grants its path.
 */
@Component
public class OauthProbeValidator implements RestApiValidator {

	@Override
	public String getName() {
		return "oauthProbeValidator";
	}

	@Override
	public ApiReturnResult<?> validate(HttpServletRequest request, HandlerMethod handlerMethod) {
		// Other controllers pass untouched even when they name this validator; calls here pass
		// only when the kept token authorizes the request.
		if (handlerMethod.getBeanType() != OauthProbeController.class || WebContext.isOauthAuthorizedRequest()) {
			return null;
		}
		// A non-null result refuses the call with this message.
		ApiReturnResult<Object> refused = ApiReturnResult.newResultWithType(Object.class);
		refused.setIsSuccess(false);
		refused.setMessage("not granted by the OAuth token");
		return refused;
	}
}
