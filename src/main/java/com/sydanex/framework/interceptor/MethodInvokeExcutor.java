/*
 * Wraps calls to methods marked with an interceptable MethodMark. The before handles named in the
 * mark run in order and can veto the call. Then the method proceeds, and the after handles run and
 * may replace the result held in the shared MethodInvokeContext. Handles are looked up through the
 * injected InterceptHandleManager by declaring class, mark and namespace; with no manager set,
 * every call passes straight through.
 */
package com.sydanex.framework.interceptor;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.interceptor.annotation.MethodMark;
import com.sydanex.framework.interceptor.handle.IAfterHandle;
import com.sydanex.framework.interceptor.handle.IBeforeHandle;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * 方法执行拦截器
 * 
 */

public final class MethodInvokeExcutor implements MethodInterceptor {

	private static final Logger logger  = LoggerFactory.getLogger(MethodInvokeExcutor.class);
	
	private InterceptHandleManager handleManager = null;
	
	/**
	 * 设置方法前后置处理句柄管理器
	 * @param manager
	 */
	public void setInterceptHandleManager(InterceptHandleManager manager)
	{
		this.handleManager = manager;
	}
	
	public InterceptHandleManager getInterceptHandleManager()
	{
		return this.handleManager;
	}
	
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object result = null;
		Method method  = invocation.getMethod();
		Class<?> clz   = method.getDeclaringClass();		
		// 获取方法mark标注
		MethodMark mark = method.getAnnotation(MethodMark.class);
		// Unmarked methods, marks left at the default interceptable=false, and a missing manager
		// all skip the hooks entirely.
		if(handleManager==null || mark==null || mark.interceptable()==false)
		{
			return invocation.proceed();
		}
		
		MethodInvokeContext context = new MethodInvokeContext();
		context.setMethod(method);
		context.setArgs(invocation.getArguments());
		
		String namespace = mark.handleNameSpace();
		boolean isExcute = true;
		
		// 方法执行前置钩子处理
		String[] beforeHandles = mark.beforeHandles();
		if(beforeHandles!=null)
		{
			for(String bmark:beforeHandles)
			{
				IBeforeHandle bhandle =	handleManager.getBeforeHandle(clz, bmark, namespace);
				// A mark with no registered handle is skipped, so it neither vetoes the call nor
				// changes isExcute.
				if(bhandle!=null)
				{
					isExcute = bhandle.beforeHandle(context);
					logger.info("执行{}前置处理:{},{},执行结果:{}",clz.getName()+"."+method.getName(),bmark,bhandle.getClass().getSimpleName(),isExcute);
					// The first handle returning false ends the loop, so later before handles
					// never run.
					if(isExcute==false) break;
				}
			}
		}
		
		if(isExcute)
		{
			result = invocation.proceed();
			// The result is stored before the after handles run so they can read it and overwrite
			// it.
			context.setInvokeResult(result);
			// 方法执行后置钩子处理
			String[] afterHandles = mark.afterHandles();
			if(afterHandles!=null)
			{
				for(String amark:afterHandles)
				{
					IAfterHandle ahandle =	handleManager.getAfterHandle(clz, amark, namespace);
					if(ahandle!=null)
					{
						ahandle.afterHandle(context);
						logger.info("执行{}后置处理:{},{}",clz.getName()+"."+method.getName(),amark,ahandle.getClass().getSimpleName());
					}
				}
			}
			// 后置处理可替换返回值
			result = context.getInvokeResult();
		}
		else
		{
			// When vetoed, the method is not invoked and the caller gets whatever result a before
			// handle put in the context.
			result = context.getInvokeResult();
		}
		
		return result;
	}
	
}
