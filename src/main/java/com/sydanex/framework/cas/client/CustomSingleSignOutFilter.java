/*
 * A servlet filter that hands single sign-out to one SingleSignOutHandler shared by every instance
 * of the class. init copies any configured parameter names and the server prefix into that handler
 * and then calls the handler's own init, so it has to run before doFilter. doFilter lets the
 * handler inspect each request and continues the chain only when process returns true.
 */
package com.sydanex.framework.cas.client;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jasig.cas.client.configuration.ConfigurationKeys;
import org.jasig.cas.client.session.SingleSignOutHandler;

/**
 * <p>描述: CAS单点退出过滤器，替代CAS客户端的SingleSignOutFilter(final类，无法继承)</p>
 * 带ticket的请求记录ticket与session的对应关系；CAS服务端的退出请求销毁对应的session并结束过滤链；
 * 其他请求继续执行过滤链。handler是静态的，供CustomSingleSignOutHttpSessionListener取得session映射
 */
public class CustomSingleSignOutFilter implements Filter {

	/**
	 * Static so the session listener reaches the same ticket-to-session mapping through
	 * getSingleSignOutHandler; a second filter instance would reconfigure this same handler.
	 */
	private static final SingleSignOutHandler HANDLER = new SingleSignOutHandler();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// 未配置的参数使用handler的默认值
		String artifactParameterName = filterConfig.getInitParameter(ConfigurationKeys.ARTIFACT_PARAMETER_NAME.getName());
		if (artifactParameterName != null) {
			HANDLER.setArtifactParameterName(artifactParameterName);
		}
		String logoutParameterName = filterConfig.getInitParameter(ConfigurationKeys.LOGOUT_PARAMETER_NAME.getName());
		if (logoutParameterName != null) {
			HANDLER.setLogoutParameterName(logoutParameterName);
		}
		String casServerUrlPrefix = filterConfig.getInitParameter(ConfigurationKeys.CAS_SERVER_URL_PREFIX.getName());
		if (casServerUrlPrefix != null) {
			HANDLER.setCasServerUrlPrefix(casServerUrlPrefix);
		}
		HANDLER.init();
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		// The casts assume HTTP traffic; a non-HTTP request fails here with ClassCastException.
		final HttpServletRequest request = (HttpServletRequest) servletRequest;
		final HttpServletResponse response = (HttpServletResponse) servletResponse;
		// process返回false表示是退出请求，session已销毁，不再继续执行
		if (HANDLER.process(request, response)) {
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}

	@Override
	public void destroy() {
		// nothing to do
	}

	/**
	 * Protected static: reachable from this package and from subclasses, which get the shared
	 * handler rather than a copy.
	 */
	protected static SingleSignOutHandler getSingleSignOutHandler() {
		return HANDLER;
	}
}
