/*
 * Wraps the incoming HttpServletRequest, so a request context is itself a request that forwards
 * servlet calls to the wrapped one unless a subclass overrides them.
 */
package com.sydanex.framework.web.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 请求上下文的基类：包装原请求，由子类决定如何取得登录用户
 */
public abstract class AbstractRequestContext extends HttpServletRequestWrapper implements RequestContext {

	public AbstractRequestContext(HttpServletRequest request) {
		super(request);
	}
}
