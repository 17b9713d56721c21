/*
 * Method interceptor that picks the data source mark for one call, runs the call under it, then
 * restores the mark the thread had before.
 */
package com.sydanex.framework.spring.datasource.interceptor;

import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.datasource.DynamicDataSourceContextHolder;
import com.sydanex.framework.spring.datasource.annotation.UseDynamicDataSource;
import com.sydanex.framework.spring.datasource.route.IDataSourceRouteStrategy;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * <p>spring dynamic框架数据源方法拦截器</p>
 */
public class DynamicDataSourceMethodInvokeExcutor  implements MethodInterceptor{

    private IDataSourceRouteStrategy routeStrategy;

    public void setRouteStrategy(IDataSourceRouteStrategy routeStrategy){
        this.routeStrategy=routeStrategy;
    }

    public IDataSourceRouteStrategy getRouteStrategy() {
        return routeStrategy;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Method method = invocation.getMethod();

        Class<?> clz = method.getDeclaringClass();
        //先从方法注解中获取动态数据源注解
        UseDynamicDataSource mark = method.getAnnotation(UseDynamicDataSource.class);
        // Lookup order is method, then declaring class, then the target object's runtime class;
        // class lookups include superclasses because the annotation is @Inherited. clz, passed to
        // the route strategy, is the declaring class unless the target's class had to be checked.
        if(mark == null){
            //再从方法的声明类上取，仍没有则从目标对象的类上取
            mark = clz.getAnnotation(UseDynamicDataSource.class);
            if(mark == null){
                clz = invocation.getThis().getClass();
                mark = clz.getAnnotation(UseDynamicDataSource.class);
            }
        }
        //记下外层的数据源标识，再清理当前线程的数据源标识
        String outerMark = DynamicDataSourceContextHolder.getDataSourceMark();
        // The reset happens even when no annotation is found, so such a call runs without a mark
        // and the routing data source uses its default.
        DynamicDataSourceContextHolder.reset();
        //当前方法存在动态数据源代理注解标识
        if(mark !=null) {
            String sourceMark=mark.value();
            // A non-empty value wins. Only an empty value consults the route strategy, and an
            // empty route result leaves the thread without a mark.
            if(StringUtils.isNotEmpty(sourceMark)) {
                DynamicDataSourceContextHolder.setDataSourceMark(sourceMark);
            }else{
                IDataSourceRouteStrategy strategy = getRouteStrategy();
                if(strategy!=null){
                    sourceMark = strategy.route(method, clz, invocation.getArguments());
                    if(StringUtils.isNotEmpty(sourceMark)){
                        DynamicDataSourceContextHolder.setDataSourceMark(sourceMark);
                    }
                }
            }
        }

        try {
            return invocation.proceed();
        } finally {
            //恢复外层的数据源标识，没有则清理当前线程的数据源标识
            if(outerMark != null) {
                // For example, a call running under "a" enters a method annotated "b": inside, the
                // mark is "b", and after a return or an exception it is "a" again.
                DynamicDataSourceContextHolder.setDataSourceMark(outerMark);
            }else{
                DynamicDataSourceContextHolder.reset();
            }
        }
    }

}
