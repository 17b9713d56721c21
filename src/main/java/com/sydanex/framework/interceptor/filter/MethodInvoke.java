package com.sydanex.framework.interceptor.filter;

/**
 * 方法调用单元
 */

public interface MethodInvoke {

	/**
	 * 执行方法
	 * @return
	 * @throws Throwable
	 */
	Object invoke() throws Throwable;
}
