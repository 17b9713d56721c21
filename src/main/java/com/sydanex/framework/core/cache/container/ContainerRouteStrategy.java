package com.sydanex.framework.core.cache.container;

/**
 * @Description 缓存容器路由策略
 */
public interface ContainerRouteStrategy {
	
	/*** 
	* @Description 根据参数路由到具体的缓存容器
	* @param containerName　缓存容器名
	* @param args　参数
	* @return　参数在经过路由策略后路由到的容器名
	*/
	public String route(String containerName,Object... args);
}
