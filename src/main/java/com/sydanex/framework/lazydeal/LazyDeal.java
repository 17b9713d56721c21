/*
 * Runtime class annotation that LazyDealUtil.add reads from a command class to set its batch size
 * and flush interval in seconds, defaulting to 10 and 60.
 */
package com.sydanex.framework.lazydeal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LazyDeal {
    //累积的数据量
    int dataSize() default 10;
    //时间间隔：s
    int interval() default 60;
}
