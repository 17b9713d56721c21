/*
 * Runtime-retained method annotation that carries an operation's name, a mark string and an
 * OperateType; the type falls back to OperateType.Undefined when left out.
 */
package com.sydanex.framework.config.annotation;

import com.sydanex.framework.config.project.OperateType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface OperateMark {
    String name();

    String mark();

    OperateType type() default OperateType.Undefined;
}
