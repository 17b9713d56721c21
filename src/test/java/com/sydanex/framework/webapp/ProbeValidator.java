/*
 * Is the probeValidator that ProbeController names in its ApiAccessValidate annotation. A null
 * result lets the call go on, and a result with isSuccess false and the message "probe key
 * missing" refuses it.
 */
package com.sydanex.framework.webapp;

import com.sydanex.framework.api.ApiReturnResult;
import com.sydanex.framework.api.validator.RestApiValidator;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;

/**
 * An application's validator: lets a call to ProbeController through (null) only with X-Probe-Key: open.
 */
@Component
public class ProbeValidator implements RestApiValidator {

	@Override
	public String getName() {
		return "probeValidator";
	}

	@Override
	public ApiReturnResult<?> validate(HttpServletRequest request, HandlerMethod handlerMethod) {
		// Handlers of any other bean type always pass. The header must equal "open" exactly, case
		// included.
		if (handlerMethod.getBeanType() != ProbeController.class || "open".equals(request.getHeader("X-Probe-Key"))) {
			return null;
		}
		ApiReturnResult<Object> refused = ApiReturnResult.newResultWithType(Object.class);
		refused.setIsSuccess(false);
		refused.setMessage("probe key missing");
		return refused;
	}
}
