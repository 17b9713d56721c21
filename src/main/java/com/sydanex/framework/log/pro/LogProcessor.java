package com.sydanex.framework.log.pro;

import com.sydanex.framework.log.BasicLogObj;

import java.util.List;

/**
 * 日志处理器
 *
 * @param <T>
 */
public interface LogProcessor<T extends BasicLogObj> {

	/**
	 * 收集日志条目到缓冲中...
	 * 
	 * 注:实现时不建议覆写该方法，直接覆写process方法进行实现即可.
	 * 
	 * @param log
	 */
	void acceptLog(T log);
	
	/**
	 * 处理函数
	 * 
	 * @param logs 持久化条目
	 */
	void process(List<T> logs);
	
}
