/*
 * Login token whose additional data is typed as UserLoginPrincipal, narrowing FrameworkToken's
 * Object return through a covariant override.
 */
package com.sydanex.framework.security.token.login;

public class UserLoginToken extends BasicUserLoginToken
{
    private static final long serialVersionUID = 1L;
    private UserLoginPrincipal additionalInfo;

    @Override
    public UserLoginPrincipal getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(UserLoginPrincipal principal)
    {
        this.additionalInfo = principal;
    }
}
