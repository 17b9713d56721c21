/*
 * Holds the four string identifiers that DefaultUserLoginJwtTokenManager writes into JWT claims of
 * the same names and reads back; grantToken refuses a principal whose tuid is empty.
 */
package com.sydanex.framework.security.token.login;

import java.io.Serializable;

public class UserLoginPrincipal implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Fields start as empty strings, but the setters accept null, which checkToken passes when a
     * claim is absent.
     */
    private String suid = "";
    private String surid = "";
    private String tuid = "";
    private String turid = "";

    public String getSuid()
    {
        return this.suid;
    }

    public void setSuid(final String suid)
    {
        this.suid = suid;
    }

    public String getSurid()
    {
        return this.surid;
    }

    public void setSurid(final String surid)
    {
        this.surid = surid;
    }

    public String getTuid()
    {
        return this.tuid;
    }

    public void setTuid(final String tuid)
    {
        this.tuid = tuid;
    }

    public String getTurid()
    {
        return this.turid;
    }

    public void setTurid(final String turid)
    {
        this.turid = turid;
    }
}
