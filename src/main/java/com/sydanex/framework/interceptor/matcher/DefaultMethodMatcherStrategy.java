/*
 * Matches only methods whose MethodMark sets interceptable to true; the target class and arguments
 * are ignored.
 */
package com.sydanex.framework.interceptor.matcher;

import com.sydanex.framework.interceptor.annotation.MethodMark;

import java.lang.reflect.Method;

/**
 * 默认方法匹配策略
 * 
 */
public final class DefaultMethodMatcherStrategy implements IMethodMatcherStrategy {

	@Override
	public boolean matches(Method method, Class<?> targetClass, Object[] args) {
		MethodMark mark = method.getAnnotation(MethodMark.class);
		// interceptable defaults to false, so adding the mark alone does not make a method match.
		if(mark==null) return false;
		else return mark.interceptable();
	}

}
