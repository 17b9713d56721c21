package com.sydanex.framework.interceptor.filter;

import com.sydanex.framework.interceptor.MethodInvokeContext;

/**
 * 方法过滤器
 * 
 */

public interface MethodInvokeFilter {

	/**
	 * 实现此方法进行方法调用拦截
	 * 
	 * @param invoke
	 * @param context 方法上下文
	 * @return
	 */
	Object invoke(MethodInvoke invoke, MethodInvokeContext context)
			throws Throwable;

}
