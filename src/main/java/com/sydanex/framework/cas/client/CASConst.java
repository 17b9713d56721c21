/*
 * Constants shared by the CAS client classes: the attribute key for the stored CAS assertion, and
 * the property names used to configure the logout address, the login server prefix and the CAS
 * filter's ignore patterns, server names and redirect strategy.
 */
package com.sydanex.framework.cas.client;

public class CASConst {
	
	/**
	 * CasRequestContext reads the CAS Assertion under this key, from the session or, when no
	 * session exists, from the request.
	 */
	public static final String CONST_CAS_ASSERTION = "_const_cas_assertion_";
	
	/** CAS安全退出登录地址的pros配置项名称 */
	public static final String CAS_URL_LOGOUT_PROP_NAME = "cas.url.logout";
	
	/** CAS登录服务地址的URL前缀的pros配置项名称 */
	public static final String PROP_NAME_CAS_SERVER_URL_PREFIX = "login.url.http";
	
	/** CAS过滤器忽略URL请求的pattern的pros配置项名称 */
	public static final String PROP_NAME_CAS_FILTER_IGNORE_PATTERN = "mvc.exclude.paths";
	/** CAS过滤器忽略URL请求的pattern的类型的pros配置项名称 */
	public static final String PROP_NAME_CAS_FILTER_IGNORE_URL_PATTERN_TYPE = "cas.filter.ignoreUrlPatternType";
	/** CAS过滤器允许的服务名称的pros配置项名称 */
	public static final String PROP_NAME_CAS_FILTER_SERVER_NAME="cas.filter.serverNames";
	/** CAS过滤器自定义重定向策略类名称的pros配置项名称 */
	public static final String PROP_NAME_CAS_FILTER_AUTHENTICATION_REDIRECT_STRATEGY_CLASS="cas.filter.authenticationRedirectStrategyClass";
	
}
