/*
 * Manager-level sync that names the container, the operation and the arguments.
 */
package com.sydanex.framework.core.cache.container;

/**
 * @Description 分布式容器管理器
 */
public interface DistributedCacheContainerManager {
	
	void sync(String containerName,String operation,Object ... args);

}
