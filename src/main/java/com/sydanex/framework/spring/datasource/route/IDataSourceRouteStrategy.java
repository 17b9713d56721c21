package com.sydanex.framework.spring.datasource.route;

import java.lang.reflect.Method;

/**
 * 
 * 切换数据源策略接口
 * 
 *
 */

public interface IDataSourceRouteStrategy {
	
	/**
	 * 
	 * 通过传入的参数以及调用的方法来确定使用的数据源编码
	 * 
	 * @param m 调用的方法
	 * @param cls 目标类
	 * @param args 调用方法传入的参数
	 * @return 则代表使用返回的数据源编码确定的数据源执行本次调用
	 * 				如果返回空则代表使用默认主数据源执行本次调用
	 */
	public String route(Method m, Class<?> cls, Object[] args);
}
