package com.sydanex.framework.core.frws.rws;

/**
 * 文件容器管理器 代表一个或多个文件容器应用
 *
 */
public interface FrwsAppManager {
	
	/**
	 * 获取文件容器
	 * 
	 * @param name 文件容器标识
	 * @return 文件容器对象
	 */
	public FrwsAppObj getFrwsApp(String name);
	
	
	/**
	 * 获取默认文件容器
	 * @return 默认文件容器对象
	 */
	public FrwsAppObj getDefault();
}
