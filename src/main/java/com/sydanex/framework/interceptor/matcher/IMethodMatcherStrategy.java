package com.sydanex.framework.interceptor.matcher;

import java.lang.reflect.Method;

/**
 * 方法匹配器策略
 * 
 */
public interface IMethodMatcherStrategy {

	/**
	 * 判断方法是否可以拦截
	 * @param method
	 * @param targetClass
	 * @param args
	 * @return
	 */
	boolean matches(Method method,Class<?> targetClass,Object[] args);
}
