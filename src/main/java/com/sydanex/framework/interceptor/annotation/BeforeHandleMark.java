package com.sydanex.framework.interceptor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * 方法执行前置处理
 */
@Target({ ElementType.METHOD,ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface BeforeHandleMark {
   
	/**
	 * 方法句柄标识，唯一标识
	 * @return
	 */
	String value();
	
	/**
	 * 描述
	 */
	String desc() default "";
	
}
