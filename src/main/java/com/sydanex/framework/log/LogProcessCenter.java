/*
 * Routes one log entry to the processor registered for its exact runtime class. When there is no
 * manager or no matching processor, the entry is silently dropped.
 */
package com.sydanex.framework.log;

import com.sydanex.framework.log.pro.LogProcessor;
import com.sydanex.framework.log.pro.LogProcessorManager;
import com.sydanex.framework.log.pro.LogProcessorManagerFactory;

/**
 * 基础策略日志处理中心
 *
 */
public final class LogProcessCenter {

	@SuppressWarnings("unchecked")
	public static <T extends BasicLogObj> void collect(T log) {
		LogProcessorManager manager = LogProcessorManagerFactory.getLogProcessorManager();
		if(manager==null) {
			//进入此处的话，说明未配置日志处理器，直接丢弃日志.
			return;
		}
		// The lookup uses getClass(), so a subclass of a registered type finds no processor.
		LogProcessor<T> processor = manager.getProcessor((Class<T>) log.getClass());
		if(processor ==null) {
			//进入此处的话，说明没有对应的处理器。
			return;
		}
		processor.acceptLog(log);
	}
	
}
