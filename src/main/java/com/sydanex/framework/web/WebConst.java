/*
 * Holds the configuration property keys and fixed values that the web layer reads, such as the
 * login URLs, the login center type and the API include paths.
 */
package com.sydanex.framework.web;

public class WebConst {
    public static final String PROP_NAME_LOGIN_URL_HTTP = "login.url.http";
    public static final String PROP_NAME_LOGIN_URL_SSL = "login.url.ssl";
    public static final String PROP_NAME_LOGIN_VALIDATE_TYPE = "login.validate.type";
    public static final String PROP_NAME_LOGIN_CENTER_TYPE = "login.center.type";
    public static final String LOGIN_CENTER_TYPE_CAS = "cas";
    public static final String WEB_MODE_CLUSTER = "web.cluster";
    public static final String PROP_NAME_MVC_API_INCLUDE_PATHS = "mvc.api.include.paths";
}
