package com.sydanex.framework.interceptor.handle;

import com.sydanex.framework.interceptor.MethodInvokeContext;

/**
 * 方法执行前置处理
 * 
 */
public interface IBeforeHandle {

	/**
	 * 返回是否执行方法
	 * @param context
	 * @return
	 */
	boolean beforeHandle(MethodInvokeContext context);
}
