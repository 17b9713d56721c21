/*
 * Issues and verifies login tokens as HS512-signed, DEFLATE-compressed JWTs, with signing key and
 * lifetime read from PropertiesManager. grantToken puts the principal's four IDs and an expiry
 * into claims. checkToken parses a token back into a UserLoginToken with a rebuilt principal.
 * refreshToken parses the same way and then calls grantToken for a token with a new expiry, and no
 * state is kept between calls.
 */
package com.sydanex.framework.security.token.login;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.security.token.AbstractFrameworkTokenManager;

import io.jsonwebtoken.CompressionCodecs;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DefaultUserLoginJwtTokenManager extends AbstractFrameworkTokenManager<UserLoginToken>
{
    private Logger logger = LoggerFactory.getLogger(DefaultUserLoginJwtTokenManager.class);

    private final static String PROPS_NAME_JWT_SECRET_KEY = "security.token.jwt.secret";

    private final static String PROPS_NAME_JWT_DEFAULT_EXPIRES = "security.token.jwt.expires";
    @Override
    public UserLoginToken grantToken(final Object principal)
    {
        // A non-null object that is not a UserLoginPrincipal fails this cast; null and an empty
        // tuid both return null instead of a token.
        UserLoginPrincipal uprincipal = (UserLoginPrincipal)principal;
        if (uprincipal == null){
            return null;
        }
        if (StringUtils.isEmpty(uprincipal.getTuid())){
            return null;
        }
        final UserLoginToken token = new UserLoginToken();
        token.setAdditionalInfo(uprincipal);

        // Fallback lifetime in seconds, used when the configured value is not numeric; the
        // property default is the same 86400, one day.
        Long tokenHoldTime = 60 * 60 * 24L;

        String expiresString = PropertiesManager.getProp(
                DefaultUserLoginJwtTokenManager.PROPS_NAME_JWT_DEFAULT_EXPIRES,
                "86400");
        if (StringUtils.isNumeric(expiresString))
        {
            tokenHoldTime = Long.parseLong(expiresString);
        }

        // Seconds become milliseconds: with expires set to 3600, the token ends 3,600,000 ms, one
        // hour, after now.
        final Date expireTime = new Date(new Date().getTime() + tokenHoldTime * 1000L);

        token.setExpires(expireTime.getTime());
        Map<String, Object> claims = new HashMap<String, Object>(0);
        claims.put("suid", uprincipal.getSuid());
        claims.put("surid", uprincipal.getSurid());
        claims.put("tuid", uprincipal.getTuid());
        claims.put("turid", uprincipal.getTurid());
        // Stored as epoch milliseconds so checkToken can restore getExpires; the JWT's own exp
        // claim is set separately from the same Date.
        claims.put("expires", expireTime.getTime());

        // Duplicates tuid under id; checkToken and refreshToken fall back to it when the tuid
        // claim is empty.
        claims.put("id", uprincipal.getTuid());

        String jwtToken = "";
        try
        {
            // Any failure while building or signing is logged and rethrown as ProgramException.
            jwtToken = Jwts.builder().addClaims(claims)
                    .signWith(SignatureAlgorithm.HS512, PropertiesManager.getProp(DefaultUserLoginJwtTokenManager.PROPS_NAME_JWT_SECRET_KEY))
                    .setExpiration(expireTime).compressWith(CompressionCodecs.DEFLATE).compact();
        }
        catch (Exception e)
        {
            logger.error("生成jwt身份令牌失败:{}", e.getMessage());
            throw new ProgramException("登录令牌生成失败！");
        }

        token.setAccessToken(jwtToken);
        // Access and refresh token are the same JWT string, so both share one expiry.
        token.setRefreshToken(jwtToken);

        return token;
    }

    @Override
    public UserLoginToken checkToken(final Object accessToken)
    {
        // The argument must be a String or null; any other type fails this cast.
        if (StringUtils.isEmpty((String) accessToken))
        {
            return null;
        }
        Map<String, Object> uprincipalData = new HashMap<String, Object>(0);
        try
        {
            // Parsing checks the signature against the configured key and rejects a token past its
            // exp claim with ExpiredJwtException, which gets its own message.
            Jwt jwt = Jwts.parser().setSigningKey(PropertiesManager.getProp(DefaultUserLoginJwtTokenManager.PROPS_NAME_JWT_SECRET_KEY))
                    .parseClaimsJws((String) accessToken);
            Object jwtbody = jwt.getBody();
            if (jwtbody == null || !(jwtbody instanceof Map))
            {
                logger.error("无效的登录令牌");
                throw new ProgramException("无效的登录令牌！");
            }
            uprincipalData = (Map<String, Object>) jwtbody;
        }
        catch (ExpiredJwtException exp)
        {
            logger.error("令牌已过期，请重新申请！");
            throw new ProgramException("登录令牌已过期，请重新申请！");
        }
        catch (Exception e)
        {
            logger.error("无效令牌,校验异常信息:" + e.getMessage());
            throw new ProgramException("无效的登录令牌！");
        }
        UserLoginToken token = new UserLoginToken();
        token.setAccessToken((String) accessToken);
        token.setRefreshToken((String) accessToken);

        // Restored from the custom expires claim in milliseconds, not from the JWT exp claim.
        token.setExpires((Long) uprincipalData.get("expires"));

        UserLoginPrincipal uprincipal = new UserLoginPrincipal();
        uprincipal.setSuid((String) uprincipalData.get("suid"));
        uprincipal.setSurid((String) uprincipalData.get("surid"));
        uprincipal.setTuid((String) uprincipalData.get("tuid"));
        // Tokens carrying only the id claim still yield a tuid.
        if (StringUtils.isEmpty(uprincipal.getTuid()))
        {
            uprincipal.setTuid((String) uprincipalData.get("id"));
        }
        uprincipal.setTurid((String) uprincipalData.get("turid"));
        token.setAdditionalInfo(uprincipal);
        return token;
    }

    @Override
    public UserLoginToken refreshToken(final Object refreshToken)
    {
        if (StringUtils.isEmpty((String) refreshToken))
        {
            return null;
        }
        Map<String, Object> uprincipalData = new HashMap<String, Object>(0);
        try
        {
            Jwt jwt = Jwts.parser().setSigningKey(PropertiesManager.getProp(DefaultUserLoginJwtTokenManager.PROPS_NAME_JWT_SECRET_KEY))
                    .parseClaimsJws((String) refreshToken);
            Object jwtbody = jwt.getBody();
            if (jwtbody == null || !(jwtbody instanceof Map))
            {
                logger.error("无效的刷新令牌");
                throw new ProgramException("无效的刷新令牌！");
            }
            uprincipalData = (Map<String, Object>) jwtbody;
        }
        catch (ExpiredJwtException exp)
        {
            // Because the refresh token is the access token itself, a token already past its
            // expiry cannot be refreshed and ends here.
            logger.error("刷新令牌已过期！");
            throw new ProgramException("刷新令牌已过期！");
        }
        catch (Exception e)
        {
            logger.error("无效的刷新令牌,校验异常信息:" + e.getMessage());
            throw new ProgramException("无效的刷新令牌！");
        }

        // 刷新实际上是重新generate refresh_token和access_token
        UserLoginPrincipal principal = new UserLoginPrincipal();
        principal.setSuid((String) uprincipalData.get("suid"));
        principal.setSurid((String) uprincipalData.get("surid"));
        principal.setTuid((String) uprincipalData.get("tuid"));
        principal.setTurid((String) uprincipalData.get("turid"));
        if (StringUtils.isEmpty(principal.getTuid()))
        {
            principal.setTuid((String) uprincipalData.get("id"));
        }

        // grantToken counts the lifetime from now: a one-day token refreshed after 20 hours is
        // valid for another full day, with suid, surid and turid carried over.
        return this.grantToken(principal);
    }

    /**
     * A token stays valid until its exp even after this call, since nothing is revoked.
     */
    @Override
    public void removeToken(final Object accessToken)
    {
        // jwt身份认证无注销操作，不做任何动作
    }

}
