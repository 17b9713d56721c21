/*
 * Logs the start of the wrapped call, runs it, then logs the elapsed milliseconds.
 */
package com.sydanex.framework.interceptor.filter;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.interceptor.MethodInvokeContext;

public final class DefaultMethodInvokeFilter implements MethodInvokeFilter {

	protected Logger logger = LoggerFactory.getLogger(DefaultMethodInvokeFilter.class);
	
	@Override
	public Object invoke(MethodInvoke invoke, MethodInvokeContext context)
			throws Throwable {
		logger.info("--------开始执行方法:{}.{}------", context.getMethod().getDeclaringClass().getName(),context.getMethod().getName());
		long stime = System.currentTimeMillis();
		Object value = null;
		try {
			value = invoke.invoke();
		} finally {
			// The duration is measured in finally, so the end line is logged even when the call
			// throws; the exception still propagates.
			long taketime = System.currentTimeMillis() - stime;
			logger.info("--------方法{}.{}执行完毕，耗时:{}------", context.getMethod().getDeclaringClass().getName(),context.getMethod().getName(),taketime);
		}
		return value;
	}
}
