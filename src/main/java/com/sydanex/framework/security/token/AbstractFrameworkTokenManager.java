/*
 * Base for token managers whose buildAuthorizeObject returns null unless overridden; the factory's
 * superclass type search stops at this class.
 */
package com.sydanex.framework.security.token;

public abstract class AbstractFrameworkTokenManager<T extends FrameworkToken> implements FrameworkTokenManager<T> {
    /**
     * 包装此token对应的授权对象
     *
     * @param token 根据不同的token，提供不同的授权对象
     */
    @Override
    public Object buildAuthorizeObject(T token) {
        return null;
    }
}
