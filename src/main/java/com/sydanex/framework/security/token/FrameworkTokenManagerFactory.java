/*
 * Keeps a static map from a token class to the manager that handles it, so callers can look a
 * manager up by token type. Every public method first calls init, which registers the default JWT
 * login manager and then every FrameworkTokenManager bean once a Spring context exists.
 * Registration keys a manager by the token class found in its generic superclass chain and in
 * interfaces it declares directly. A later registration for the same class replaces the earlier
 * one.
 */
package com.sydanex.framework.security.token;

import com.sydanex.framework.security.token.login.DefaultUserLoginJwtTokenManager;
import com.sydanex.framework.spring.SpringContextHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;

public abstract class FrameworkTokenManagerFactory
{
    /**
     * Set only after a Spring context was found and scanned; a null context leaves it false, so
     * the scan is retried on a later call.
     */
    private static boolean isInit = false;
    private static Map<Class<? extends FrameworkToken>, FrameworkTokenManager<? extends FrameworkToken>> tokenManagerMapper = new HashMap<Class<? extends FrameworkToken>, FrameworkTokenManager<? extends FrameworkToken>>(
            0);

    /**
     * 延迟注册具体类
     */
    private synchronized static void init()
    {
        if (FrameworkTokenManagerFactory.isInit)
        {
            return;
        }
        final ApplicationContext springContext = SpringContextHolder.getContext();
        if (springContext == null)
        {
            return;
        }

        // Registered before the beans, so a bean whose token class is also UserLoginToken
        // overwrites this default in the map.
        FrameworkTokenManagerFactory
                .innerRegister(new DefaultUserLoginJwtTokenManager());

        final String[] beanNames = springContext
                .getBeanNamesForType(FrameworkTokenManager.class);
        for (final String beanName : beanNames)
        {
            @SuppressWarnings("unchecked")
            final FrameworkTokenManager<FrameworkToken> manager = (FrameworkTokenManager<FrameworkToken>) springContext
                    .getBean(beanName);
            FrameworkTokenManagerFactory.innerRegister(manager);
        }
        FrameworkTokenManagerFactory.isInit = true;
    }

    /**
     * 注册具体的manager类
     */
    public static <T extends FrameworkToken> void classRegister(
            Class<? extends FrameworkTokenManager<T>> managerClz)
    {
        init();
        try
        {
            // Needs an accessible no-argument constructor; any failure is printed and the manager
            // is simply not registered.
            FrameworkTokenManager<T> manager = managerClz.newInstance();
            innerRegister(manager);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 通过bean方式注册普通Manager
     */
    public static <T extends FrameworkToken> void beanRegister(FrameworkTokenManager<T> manager)
    {
        init();
        innerRegister(manager);
    }

    private static <T extends FrameworkToken> void innerRegister(FrameworkTokenManager<T> manager)
    {
        // For DefaultUserLoginJwtTokenManager this finds UserLoginToken from
        // AbstractFrameworkTokenManager<UserLoginToken>; a null result skips this put, but the
        // interface scan below still runs.
        Class<T> clz = (Class<T>)getClassParameterizedType(manager.getClass());
        if (clz != null)
        {
            tokenManagerMapper.put(clz,manager);
        }

        // 直接实现FrameworkTokenManager接口时，按接口的泛型参数注册
        for (Type genType : manager.getClass().getGenericInterfaces())
        {
            if (genType instanceof ParameterizedType)
            {
                Type[] params = ((ParameterizedType) genType)
                        .getActualTypeArguments();
                // An unresolved type variable, as in a generic class implementing
                // FrameworkTokenManager<T>, gives no class to register under.
                if (!(params[0] instanceof TypeVariable))
                {
                    Class<?> typeArgument = (Class<?>) params[0];
                    if (FrameworkToken.class.isAssignableFrom(typeArgument))
                    {
                        tokenManagerMapper.put((Class<T>)typeArgument, manager);
                    }
                }
            }
        }
    }

    /**
     * 注册manager类
     */
    public static <T extends FrameworkToken> void register(
            FrameworkTokenManager<T> manager)
    {
        init();
        innerRegister(manager);
    }

    public static <T extends FrameworkToken> FrameworkTokenManager<T> getTokenManager(
            Class<T> clz)
    {
        init();
        // Exact-key lookup: a manager registered for UserLoginToken is not returned for
        // BasicUserLoginToken, and an unregistered class yields null.
        return (FrameworkTokenManager<T>)tokenManagerMapper.get(clz);
    }

    /**
     * 沿父类链向上查找作为泛型参数的FrameworkToken类型，到AbstractFrameworkTokenManager或Object之上为止
     */
    private static Class<?> getClassParameterizedType(Class<?> clz){
        Class<?> result = null;
        if (clz == null || clz.equals(AbstractFrameworkTokenManager.class)){
            return result;
        }
        Type genType = clz.getGenericSuperclass();
        if (genType instanceof ParameterizedType){
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            // Type variables are not resolved; the walk just moves up, so a token class is found
            // only where some class in the chain writes it as a concrete argument.
            if (params[0] instanceof TypeVariable){
                result = getClassParameterizedType(clz.getSuperclass());
            }
            else{
                Class<?> typeArgument = (Class<?>) params[0];
                // Only the first type argument is examined; if it is not a FrameworkToken class
                // the walk continues with the superclass.
                if (!FrameworkToken.class.isAssignableFrom(typeArgument)){
                    result = getClassParameterizedType(clz.getSuperclass());
                }else{
                    result = typeArgument;
                }
            }
        }else{
            result = getClassParameterizedType(clz.getSuperclass());
        }
        return result;
    }
}
