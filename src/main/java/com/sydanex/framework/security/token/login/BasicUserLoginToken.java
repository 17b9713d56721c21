/*
 * Login token type: fixes getType to the user-login constant and inherits the remaining token
 * fields from AbstractFrameworkToken.
 */
package com.sydanex.framework.security.token.login;

import com.sydanex.framework.security.token.AbstractFrameworkToken;
import com.sydanex.framework.security.token.FrameworkToken;

public class BasicUserLoginToken extends AbstractFrameworkToken
{
    private static final long serialVersionUID = 1L;

    @Override
    public String getType()
    {
        return FrameworkToken.TOKEN_TYPE_USER_LOGIN;
    }

}
