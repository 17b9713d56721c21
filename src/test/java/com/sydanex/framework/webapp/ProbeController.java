/*
 * Answers what the framework set up around a request: whether a request context is in place,
 * whether the request is or wraps a RequestContext, and, when a context exists, the client IP,
 * parameters and session user. It also has one endpoint exempt from probeValidator and one that
 * always throws, for the error-answer tests.
 */
package com.sydanex.framework.webapp;

import com.sydanex.framework.api.annotation.ApiAccessNotValidate;
import com.sydanex.framework.api.annotation.ApiAccessValidate;
import com.sydanex.framework.web.WebContext;
import com.sydanex.framework.web.context.RequestContext;

import io.swagger.annotations.Api;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * An application's controller, used by the web start tests: it answers what the framework put
 * around the request.
 */
@Api("probe")
@RestController
@ApiAccessValidate("probeValidator")
public class ProbeController {

	@RequestMapping({ "/probe/context", "/static/probe" })
	public Map<String, Object> context(HttpServletRequest request) {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("wrapped", WebContext.getRequestContext() != null);
		// The cast to ServletRequestWrapper runs only when the request itself is not a
		// RequestContext.
		result.put("requestIsContext", request instanceof RequestContext
				|| ((javax.servlet.ServletRequestWrapper) request).getRequest() instanceof RequestContext);
		// The context fields are read only when a context exists, so the ignored /static/probe
		// path answers just the two flags.
		if (WebContext.getRequestContext() != null) {
			result.put("clientIp", WebContext.getClientIp());
			result.put("params", WebContext.getRequestParameterMap());
			result.put("sessionUser", WebContext.getSessionUser());
		}
		return result;
	}

	@ApiAccessNotValidate("probeValidator")
	@RequestMapping("/probe/open")
	public String open() {
		return "open";
	}

	@RequestMapping("/probe/fail")
	public Map<String, Object> fail() {
		throw new IllegalStateException("probe failure");
	}
}
