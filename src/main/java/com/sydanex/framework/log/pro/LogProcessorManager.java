package com.sydanex.framework.log.pro;

import com.sydanex.framework.log.BasicLogObj;

/**
 * 日志处理器管理器
 *
 */
public interface LogProcessorManager {
		
	/**
	 * 获取指定的处理器
	 * 
	 * @param clz 日志对象类型
	 * @return
	 */
	<T extends AbstractLogProcessor<E>,E extends BasicLogObj> T getProcessor(Class<E> clz);

	/**
	 * 注册处理器
	 * 
	 * @param processor 日志处理器
	 */
	<T extends AbstractLogProcessor<E>,E extends BasicLogObj> void registProcessor(T processor);


}
