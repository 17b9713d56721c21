package com.sydanex.framework.security.token;

/**
 * T fixes the token class, so grant, check and refresh all return that same concrete type.
 */
public interface FrameworkTokenManager<T extends FrameworkToken>
{
    /**
     * 授权Token，即登录
     * @param principal 授权主体
     */
    public T grantToken(Object principal);
    /**
     * 验证Token，如果没有通过则抛出异常
     */
    public T checkToken(Object accessToken);
    /**
     * 刷新Token
     */
    public T refreshToken(Object refreshToken);
    /**
     * 注销Token
     */
    public void removeToken(Object accessToken);
    /**
     * 包装此token对应的授权对象
     * @param token 根据不同的token，提供不同的授权对象
     */
    public Object buildAuthorizeObject(T token);
}
