/*
 * Spring advisor that builds its pointcut and advice lazily and then keeps them. On the first
 * getPointcut call it creates a MethodPointCut from the configured pattern and strategy names.
 * Those setters therefore have to run before that first call, and later changes do not reach the
 * cached pointcut. getAdvice supplies a MethodInvokeExcutor wired with a fresh
 * InterceptHandleManager. setAdvice makes sure any supplied executor has a manager, and it
 * replaces a null advice with the same default executor.
 */
package com.sydanex.framework.spring.aop;

import com.sydanex.framework.interceptor.InterceptHandleManager;
import com.sydanex.framework.interceptor.MethodInvokeExcutor;

import java.util.List;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;

/**
 * 继承AbstractPointcutAdvisor，持有一个Pointcut引用和一个Advice
 * patten : 需要进行拦截的类型匹配表达式，未配置时默认为com.wckj..**；
 * matchstrategyList : 方法匹配策略类名列表；
 * 
 * 在该对象的getPointcut和getAdvice方法中，决定了拦截器的拦截地址和拦截处理类；
 * 便于配置化AOP拦截器，只需要修改配置的patten值；
 */
public class PlatformMethodAdvisor extends AbstractPointcutAdvisor {
	private static final long serialVersionUID = 1L;
	private String patten;
	private List<String> matchstrategyList;
	
	//持有一个Pointcut引用	
	private Pointcut methodPointcut = null;
	//持有一个Advice;
	private Advice methodAdvice = null;

	public void setPatten(String patten) {
		new InterceptHandleManager();
		this.patten = patten;
	}
	
	//设置列表配置的方法匹配策略
	public void setMatchstrategyList(List<String> strategyList) {
		this.matchstrategyList = strategyList;
	}
		
	@Override
	public Pointcut getPointcut() {
		// Created once; patten and matchstrategyList are read only here, at first request.
		if(this.methodPointcut == null){
			MethodPointCut pointCut = new MethodPointCut();				
			pointCut.setPatten(this.patten);
			pointCut.setStrategyClassList(this.matchstrategyList);
			this.methodPointcut = pointCut;
		}
		return this.methodPointcut;
	}
	
	/**
	 * An injected pointcut bypasses the lazy build, so patten and matchstrategyList are then
	 * ignored.
	 */
	public void setPointcut(Pointcut pointcut)
	{
		this.methodPointcut = pointcut;
	}
	
	@Override
	public Advice getAdvice() {
		if(this.methodAdvice == null)
		{
			//拦截器依赖的拦截处理管理器;
			MethodInvokeExcutor excutor = new MethodInvokeExcutor();
			excutor.setInterceptHandleManager(new InterceptHandleManager());
			this.methodAdvice = excutor;
		}
		return this.methodAdvice;
	}
	
	public void setAdvice(Advice advice)
	{
		this.methodAdvice = advice;
		// Non-null advice of another type is stored as is; only a MethodInvokeExcutor missing its
		// manager gets one added.
		if(this.methodAdvice != null)
		{
			if(this.methodAdvice instanceof MethodInvokeExcutor)
			{
				MethodInvokeExcutor excutor = (MethodInvokeExcutor) this.methodAdvice;
				if(excutor.getInterceptHandleManager() == null)
				{
					excutor.setInterceptHandleManager(new InterceptHandleManager());
				}
			}
		}
		else
		{
			MethodInvokeExcutor excutor = new MethodInvokeExcutor();
			excutor.setInterceptHandleManager(new InterceptHandleManager());
			this.methodAdvice = excutor;
		}
	}
	
		
}
