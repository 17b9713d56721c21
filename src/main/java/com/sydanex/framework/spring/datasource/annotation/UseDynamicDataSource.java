package com.sydanex.framework.spring.datasource.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>用于标记dynamic数据源注解(可用于方法和类)</p>
 */
@Target({ ElementType.METHOD,ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface UseDynamicDataSource {

    /**
     * 数据源标识
     */
    String value() default "";
    /**
     * 说明，描述当前注解的用途
     */
    String desc() default "";
}
