/*
 * Contract for a serializable token holding access and refresh strings, an expiry, a type string
 * such as the constants below, and extra data whose class depends on that type.
 */
package com.sydanex.framework.security.token;

import java.io.Serializable;

public interface FrameworkToken extends Serializable
{
    public final static String TOKEN_TYPE_USER_LOGIN = "token-user-login";
    public final static String TOKEN_TYPE_THIRD_PARTY_OAUTH = "token-third-party-oauth";

    public Long getExpires();

    /**
     * 获取accessToken
     */
    public String getAccessToken();

    /**
     * 获取refreshToken
     */
    public String getRefreshToken();

    /**
     * 获取类型
     */
    public String getType();

    /**
     * 附加数据，根据类型不同，内容不同
     */
    public Object getAdditionalInfo();

}
