/*
 * Base filter holding an integer order, zero unless set, with final accessors.
 */
package com.sydanex.framework.interceptor.filter;

/**
 * 方法过滤器
 * 
 */
public abstract class AbstractMethodInvokeFilter implements MethodInvokeFilter {

	/** 过滤器顺序  */
	private int order=0;

	public final int getOrder() {
		return order;
	}

	public final void setOrder(int order) {
		this.order = order;
	}
	
	
}
