/*
 * At servlet context start-up, and only when the configured login center type is CAS, registers
 * three CAS client filters programmatically: single sign-out, authentication and ticket
 * validation. All three read the same server URL prefix and server name through PropertiesManager.
 * Programmatically added mappings run in the order they are added, so each request meets single
 * sign-out first, then authentication, then ticket validation. The listener reads configuration in
 * contextInitialized and keeps no state, so contextDestroyed has nothing to undo.
 */
package com.sydanex.framework.cas.client;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.web.WebConst;

import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.jasig.cas.client.authentication.AuthenticationFilter;
import org.jasig.cas.client.configuration.ConfigurationKeys;
import org.jasig.cas.client.validation.Cas30ProxyReceivingTicketValidationFilter;

/**
 * <p>描述: 登录中心为CAS（login.center.type=cas）时，注册CAS客户端的单点退出、认证与票据验证过滤器，
 * 参数取自CASConst命名的配置项；过滤器排在web.xml声明的过滤器之后。其他登录中心不注册。</p>
 * 须在web.xml中声明于ContextLoaderListener之后，以便读取配置
 */
public class CasFilterRegistrationListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// Any other value, including a missing property (read as the empty default), returns
		// before any filter is added.
		if (!WebConst.LOGIN_CENTER_TYPE_CAS.equals(PropertiesManager.getProp(WebConst.PROP_NAME_LOGIN_CENTER_TYPE, ""))) {
			return;
		}
		ServletContext servletContext = sce.getServletContext();
		String casServerUrlPrefix = PropertiesManager.getProp(CASConst.PROP_NAME_CAS_SERVER_URL_PREFIX, "");
		String serverName = PropertiesManager.getProp(CASConst.PROP_NAME_CAS_FILTER_SERVER_NAME, "");

		FilterRegistration.Dynamic signOut = servletContext.addFilter("casSingleSignOutFilter", CustomSingleSignOutFilter.class);
		signOut.setInitParameter(ConfigurationKeys.CAS_SERVER_URL_PREFIX.getName(), casServerUrlPrefix);

		FilterRegistration.Dynamic authentication = servletContext.addFilter("casAuthenticationFilter", AuthenticationFilter.class);
		// The login page is the prefix plus /login, so an unset prefix leaves only /login.
		authentication.setInitParameter(ConfigurationKeys.CAS_SERVER_LOGIN_URL.getName(), casServerUrlPrefix + "/login");
		authentication.setInitParameter(ConfigurationKeys.SERVER_NAME.getName(), serverName);
		// Unset ignore settings are passed as empty strings rather than left out of the init
		// parameters.
		authentication.setInitParameter(ConfigurationKeys.IGNORE_PATTERN.getName(),
				PropertiesManager.getProp(CASConst.PROP_NAME_CAS_FILTER_IGNORE_PATTERN, ""));
		authentication.setInitParameter(ConfigurationKeys.IGNORE_URL_PATTERN_TYPE.getName(),
				PropertiesManager.getProp(CASConst.PROP_NAME_CAS_FILTER_IGNORE_URL_PATTERN_TYPE, ""));
		authentication.setInitParameter(ConfigurationKeys.AUTHENTICATION_REDIRECT_STRATEGY_CLASS.getName(),
				PropertiesManager.getProp(CASConst.PROP_NAME_CAS_FILTER_AUTHENTICATION_REDIRECT_STRATEGY_CLASS, ""));

		FilterRegistration.Dynamic validation = servletContext.addFilter("casValidationFilter", Cas30ProxyReceivingTicketValidationFilter.class);
		validation.setInitParameter(ConfigurationKeys.CAS_SERVER_URL_PREFIX.getName(), casServerUrlPrefix);
		validation.setInitParameter(ConfigurationKeys.SERVER_NAME.getName(), serverName);
		// the service URL must be the one the ticket was issued for: no ;jsessionid from the session the sign-out filter makes
		validation.setInitParameter(ConfigurationKeys.ENCODE_SERVICE_URL.getName(), "false");

		for (FilterRegistration.Dynamic filter : new FilterRegistration.Dynamic[] { signOut, authentication, validation }) {
			filter.addMappingForUrlPatterns(null, true, "/*");
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		// nothing to do
	}
}
