/*
 * Marks data access types as Spring components, so component scanning registers them as beans.
 */
package com.sydanex.framework.spring.datasource.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * <p>用于标记数据访问层动态数据源注解</p>
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface DynamicDataSourceDaoRepository {

    // Optional bean name, as with Spring's stereotype annotations; empty lets Spring generate one.
    String value() default "";

}
