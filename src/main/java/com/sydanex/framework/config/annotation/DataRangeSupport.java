package com.sydanex.framework.config.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 框架中标记数据权限注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public  @interface DataRangeSupport {

	/**数据权限模块名称**/
	String name();
	/**数据权限模块说明**/
	String desc();
	/**数据权限字段名称**/
	String rangeField() default "orgSysCode";
	
}
