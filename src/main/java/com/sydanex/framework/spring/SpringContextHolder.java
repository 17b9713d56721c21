/*
 * Captures the application context when Spring creates this eagerly initialised component and
 * makes it reachable statically through getContext. On receipt it also builds a
 * SpringServiceFactory and initialises the framework's LoggerFactory and ServiceContext with it,
 * so those are usable only after this callback has run.
 */
package com.sydanex.framework.spring;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.LoggerFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy(false)
@Component
public final class SpringContextHolder implements ApplicationContextAware {

    private static ApplicationContext ctx = null;

    public static ApplicationContext getContext() {
        // Calling before the callback throws instead of returning null.
        if (ctx == null)
            throw new RuntimeException("spring 还未初始化");
        return ctx;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ctx = applicationContext;
        ServiceFactory factory = new SpringServiceFactory(ctx);
        LoggerFactory.init(factory);
        ServiceContext.init(factory);
    }

}
