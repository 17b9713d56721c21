package com.sydanex.framework.interceptor.handle;

import com.sydanex.framework.interceptor.MethodInvokeContext;

/**
 * 方法执行后置处理
 * 
 */
public interface IAfterHandle {

	/**
	 * 后置处理
	 * @param context
	 */
	void afterHandle(MethodInvokeContext context);
}
