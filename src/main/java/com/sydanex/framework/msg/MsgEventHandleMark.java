package com.sydanex.framework.msg;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 消息处理标识.
 *
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface MsgEventHandleMark {

	/**
	 * 消息主题
	 * @return
	 */
	String[] topics() default {};
	
	/**
	 * 可处理的消息
	 * 
	 * @return
	 */
	String[] types();
	
	/**
	 * 消息处理描述
	 * @return
	 */
	String desc() default "";
	
	/**
	 * 顺序号
	 * 
	 * @return
	 */
	int order() default 0;
	
}
