package com.sydanex.framework.spring.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件处理标记
 * 
 * 
 *         被该标记标注的实现{@link EventHandle}接口的类将会在框架启动时被注册到相应的事件处理列表中
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface EventHandleMark {

	/**
	 * 期望处理的事件类型索引字符串数组
	 * 
	 * @return String[]
	 */
	String[] events() default {};

	/**
	 * 描述
	 * 
	 * @return String
	 */
	String desc() default "";

	/***
	 * 监听该事件的处理顺序，不设置默认为0
	 * 
	 * @return int
	 */
	int order() default 0;

	/**
	 * 期望处理的事件{@link FrameworkEvent}的类型数组
	 * 
	 * @return Class[]
	 */
	@SuppressWarnings("rawtypes")
	Class<? extends FrameworkEvent>[] eventsClz() default {};
}
