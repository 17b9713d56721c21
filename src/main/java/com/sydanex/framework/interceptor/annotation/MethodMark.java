package com.sydanex.framework.interceptor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * 方法事件注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface MethodMark {
        
	/**
	 * 方法名
	 * @return
	 */
	String value();
	
	/**
	 * 是否可以被拦截
	 * @return
	 */
	boolean interceptable() default false;
	
	/**
	 * 前置处理方法标识
	 * @return
	 */
	String[] beforeHandles() default {};
	
	/**
	 * 后置处理方法标识
	 * @return
	 */
	String[] afterHandles() default {};

	/**
	 * 处理标识命名空间
	 * @return
	 */
	String handleNameSpace() default "";
	
	/**
	 * 是否产生日志
	 * @return
	 */
	boolean logable() default true;
	
	/**
	 * 日志处理器标识
	 * @return
	 */
	String loghandleMark() default "";
	
	
	
}
