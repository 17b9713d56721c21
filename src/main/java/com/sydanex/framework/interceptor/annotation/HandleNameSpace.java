/*
 * Type-level annotation carrying a single namespace string.
 */
package com.sydanex.framework.interceptor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Because it is Inherited, subclasses of an annotated class report the same namespace unless they
 * declare their own.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface HandleNameSpace {

	/** 处理命名空间 */
	public String value();
}
