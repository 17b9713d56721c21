/*
 * Accepts a method when its target class or the method itself carries @UseDynamicDataSource,
 * checking the class first. The class lookup includes superclasses through @Inherited; the method
 * lookup sees only annotations on that exact Method.
 */
package com.sydanex.framework.spring.datasource.interceptor;

import com.sydanex.framework.interceptor.matcher.IMethodMatcherStrategy;
import com.sydanex.framework.spring.datasource.annotation.UseDynamicDataSource;

import java.lang.reflect.Method;

/**
 * <p>动态数据源拦截扩展符合策略方法类</p>
 */
public class DynamicDataSourceMethodMatcherStrategy implements IMethodMatcherStrategy {

    @Override
    public boolean matches(Method method, Class<?> targetClass, Object[] args) {
        boolean isMatched=true;
        //先从类本身获取指定标识注解
        UseDynamicDataSource mark = targetClass.getAnnotation(UseDynamicDataSource.class);
        if(mark==null) {
            //再从方法上获取指定标识注解
            mark = method.getAnnotation(UseDynamicDataSource.class);
            if(mark==null) {
                //当类和方法上都没有动态数据源标识注解
                isMatched=false;
            }
        }
        return isMatched;
    }

}
