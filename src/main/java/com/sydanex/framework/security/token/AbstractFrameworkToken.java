/*
 * Stores the expiry and the access and refresh token strings that framework tokens share; all
 * three are unchecked, and expires is a boxed Long, so it may be null.
 */
package com.sydanex.framework.security.token;

/**
 * 令牌的基类：过期时间（毫秒）、accessToken和refreshToken
 */
public abstract class AbstractFrameworkToken implements FrameworkToken
{
    private static final long serialVersionUID = 1L;

    private Long expires;

    private String accessToken;

    private String refreshToken;

    @Override
    public Long getExpires()
    {
        return expires;
    }

    public void setExpires(Long expires)
    {
        this.expires = expires;
    }

    @Override
    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    @Override
    public String getRefreshToken()
    {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    /**
     * Always null at this level; a subclass overrides it to attach extra data.
     */
    @Override
    public Object getAdditionalInfo()
    {
        return null;
    }
}
