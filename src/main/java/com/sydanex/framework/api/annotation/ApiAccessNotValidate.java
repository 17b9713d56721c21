package com.sydanex.framework.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API接口访问权限
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
// 运行时保留，并保留在java文档中
@Retention(RetentionPolicy.RUNTIME)
@Documented
// 可以继承
@Inherited
public @interface ApiAccessNotValidate {
	/**
	 * 不需要验证的权限列表 空数组表示所有的都不需要验证
	 * 
	 * @return 不需要验证的权限列表
	 */
	String[] value() default {};
}
