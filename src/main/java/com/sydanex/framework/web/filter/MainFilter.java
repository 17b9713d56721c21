/*
 * Servlet filter that, for each request not matching an ignore pattern, builds request and
 * response contexts from configurable classes and binds them to the current thread through
 * WebContext. It then passes a body-caching wrapper down the chain. init must run first, because
 * it creates the path helper, loads the ignore patterns and chooses the context classes. The
 * thread binding is cleared in a finally block, so ignored requests, and requests that follow on
 * the same thread, see no context.
 */
package com.sydanex.framework.web.filter;

import com.sydanex.framework.cas.client.CasRequestContext;
import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.web.WebConst;
import com.sydanex.framework.web.WebContext;
import com.sydanex.framework.web.context.DefaultRequestContext;
import com.sydanex.framework.web.context.DefaultResponseContext;
import com.sydanex.framework.web.context.RequestContext;
import com.sydanex.framework.web.context.ResponseContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.PatternMatchUtils;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.UrlPathHelper;

public class MainFilter implements Filter {
	private static Logger logger = LoggerFactory.getLogger(MainFilter.class);

	private static String[] DEFAULT_IGNORE_PATHS = { "/favicon.ico*",
			"/js/*", "/css/*", "/images/*", "/static/*" };

	private Class<? extends RequestContext> requestContextImpClass = DefaultRequestContext.class;
	private Class<? extends ResponseContext> responseContextImpClass = DefaultResponseContext.class;
	private String LOGIN_CENTER_TYPE_FILTER_INIT_PARAM_NAME = "loginCenterType";
	private List<String> ignoreUrlPatterns = new ArrayList<String>(0);
	private UrlPathHelper urlHelper;

	/**
	 * Appends rather than replaces: configured patterns come first, and the defaults are added
	 * again on every call. Empty or blank entries between commas are dropped.
	 */
	public void setIgnoreUrlPatterns(String pattern) {
		if (StringUtils.isNotEmpty(pattern)) {
			String[] patterns = pattern.split(",");
			for (String pns : patterns) {
				if (StringUtils.isNotEmpty(pns.trim())) {
					this.ignoreUrlPatterns.add(pns.trim());
				}
			}
		}

		for (String pns : DEFAULT_IGNORE_PATHS) {
			if (StringUtils.isNotEmpty(pns.trim())) {
				this.ignoreUrlPatterns.add(pns.trim());
			}
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		this.urlHelper = new UrlPathHelper();
		this.setIgnoreUrlPatterns(config.getInitParameter("ignoreUrlPatterns"));
		String reqContextImpClass = config.getInitParameter("reqContextImpClass");
		// An explicit reqContextImpClass init parameter wins. Otherwise the login.center.type
		// property is read, then the loginCenterType init parameter, and only the value "cas"
		// switches to CasRequestContext.
		if (StringUtils.isEmpty(reqContextImpClass)) {
			String loginCenterType = PropertiesManager.getProp(WebConst.PROP_NAME_LOGIN_CENTER_TYPE, "");
			if (StringUtils.isEmpty(loginCenterType)) {
				loginCenterType = config.getInitParameter(LOGIN_CENTER_TYPE_FILTER_INIT_PARAM_NAME);
			}
			if (WebConst.LOGIN_CENTER_TYPE_CAS.equals(loginCenterType)) {
				this.requestContextImpClass = CasRequestContext.class;
			}
		} else {
			try {
				requestContextImpClass = (Class<? extends RequestContext>) Class.forName(reqContextImpClass);
			} catch (Exception e) {
				// A class that cannot be loaded is logged, and the class chosen before stays in
				// effect.
				logger.error("获取request context({})类对象失败:{}", reqContextImpClass, e.getMessage());
			}
		}
		logger.info("request context实现类:{}", requestContextImpClass.getSimpleName());
		String respContextImpClass = config.getInitParameter("respContextImpClass");
		if (StringUtils.isNotEmpty(respContextImpClass)) {
			logger.info("response context实现类:{}", respContextImpClass);
			try {
				this.responseContextImpClass = (Class<? extends ResponseContext>) Class.forName(respContextImpClass);
			} catch (Exception e) {
				logger.error("获取response context({})类对象失败:{}", respContextImpClass, e.getMessage());
			}
		}
	}

	public boolean isNeedIgnore(String requestUrl) {
		boolean isIgnore = false;
		for (String path : this.ignoreUrlPatterns) {
			if (PatternMatchUtils.simpleMatch(path, requestUrl)) {
				isIgnore = true;
				break;
			}
		}

		return isIgnore;
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse rep, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) rep;
		// This header is set on every response, ignored paths included, before any other work.
		response.setHeader("P3P",
				"CP=\"NON DSP COR CURa ADMa DEVa TAIa PSAa PSDa IVAa IVDa CONa HISa TELa OTPa OUR UNRa IND UNI COM NAV INT DEM CNT PRE LOC\"");
		String requestUrl = urlHelper.getLookupPathForRequest(request);
		try {
			// Ignored paths never get a WebContext, so code behind them sees null from the
			// WebContext getters.
			if (!isNeedIgnore(requestUrl)) {
				RequestContext reqContext = this.buildRequestContext(request);
				ResponseContext respContext = this.buildResponseContext(response);
				WebContext.init(reqContext, respContext);
				// If a context class failed to construct, its slot is null and the raw servlet
				// object is used instead, so the chain still runs.
				request = WebContext.getRequestContext() != null ? WebContext.getRequestContext() : request;
				response = WebContext.getResponseContext() != null ? WebContext.getResponseContext() : response;
			}
			// Cache the request body so it can be read again later.
			ContentCachingRequestWrapper wrapperRequest = new ContentCachingRequestWrapper(request);

			// Downstream code receives the caching wrapper, not the RequestContext itself; the
			// context stays reachable through WebContext.
			chain.doFilter(wrapperRequest, response);
		} finally {
			// Clearing here keeps a pooled thread from carrying this request's context into the
			// next one, even when the chain throws.
			WebContext.clear();
		}
	}

	@Override
	public void destroy() {
		urlHelper = null;
	}

	private RequestContext buildRequestContext(HttpServletRequest request) {
		RequestContext reqContext = null;
		try {
			// The chosen class needs a public constructor that takes exactly one
			// HttpServletRequest; any failure is logged and null is returned.
			reqContext = requestContextImpClass.getConstructor(new Class[] { HttpServletRequest.class })
					.newInstance(request);
		} catch (Exception e) {
			logger.error("创建request context({})失败:{}", requestContextImpClass.getName(), e.getMessage());
		}
		return reqContext;
	}

	private ResponseContext buildResponseContext(HttpServletResponse response) {
		ResponseContext respContext = null;
		try {
			respContext = responseContextImpClass.getConstructor(new Class[] { HttpServletResponse.class })
					.newInstance(response);
		} catch (Exception e) {
			logger.error("创建response context({})失败:{}", responseContextImpClass.getName(), e.getMessage());
		}
		return respContext;
	}

	protected boolean isAjaxRequest(HttpServletRequest request) {
		String accept = request.getHeader("accept");
		String xrw = request.getHeader("X-Requested-With");
		// Returns true only when Accept contains application/json and X-Requested-With contains
		// XMLHttpRequest; a missing header gives false.
		if (accept != null && accept.indexOf("application/json") > -1 && xrw != null
				&& xrw.indexOf("XMLHttpRequest") > -1)
			return true;
		return false;
	}

}
