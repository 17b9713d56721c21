package com.sydanex.framework.core.frws.rws;

/**
 * 文件容器管理器 代表一个或多个文件容器应用  带路由配置功能
 *
 */
public interface FrwsAppRouting {
	
	/**
	 * 通过传入的参数确定返回的文件容器
	 * @param params 路由参数，[0]:matchString
	 * @return 匹配的文件容器
	 */
	public FrwsAppObj route(Object... params);
}
