package com.sydanex.framework.core.cache.nimpl;

/**
 * 缓存同步处理器接口
 */
public interface CacheSyncProcessor {

	/**
	 * 同步处理
	 * @param cmd 同步命令
	 * @param args 同步需要的参数
	 */
	void sync(String cmd, Object... args);

}
