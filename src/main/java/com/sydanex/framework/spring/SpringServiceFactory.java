/*
 * Serves framework service lookups from a Spring ApplicationContext, by bean name or by type, with
 * a type lookup falling back to the interfaces the requested class implements.
 */
package com.sydanex.framework.spring;

import com.sydanex.framework.core.ServiceFactory;

import org.springframework.context.ApplicationContext;

/**
 * spring实现服务的提供
 */
public class SpringServiceFactory implements ServiceFactory {

    private ApplicationContext ctx = null;

    public SpringServiceFactory(ApplicationContext context) {
        ctx = context;
        // A null context is rejected at construction, so later lookups can use ctx directly.
        if (ctx == null) {
            throw new RuntimeException("spring beans context为空");
        }

    }

    @Override
    public Object getServiceByName(String serviceName) {
        return ctx.getBean(serviceName);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T> T getServiceByClass(Class<T> clz) {
        T t = null;
        try {
            t = ctx.getBean(clz);
        } catch (Exception e) {
            // When lookup by the class fails, each interface the class directly declares is tried
            // in turn, recursively, and the first bean found is returned. A class with no
            // interfaces rethrows the original failure wrapped.
            Class[] interfaces = clz.getInterfaces();
            if (interfaces == null || interfaces.length == 0) {
                throw new RuntimeException(e);
            }
            // 按实现的接口逐个查找
            for (Class<?> c : interfaces) {
                try {
                    t = (T) getServiceByClass(c);
                } catch (Exception e1) {
                }
                if (t != null) {
                    return t;
                }
            }
        }
        return t;
    }
}
