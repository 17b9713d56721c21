/*
 * Holds the process-wide LogProcessorManager. init prefers a service named logProcessorManager and
 * otherwise builds a DefaultLogProcessorManager; until init runs, getLogProcessorManager returns
 * null and LogProcessCenter drops entries.
 */
package com.sydanex.framework.log.pro;

import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

/**
 * 对外提供的LogProcessorManager获取工厂
 *
 */
public final class LogProcessorManagerFactory {

	private static Logger logger = LoggerFactory.getLogger(LogProcessorManagerFactory.class);
	
	/**
	 * LogProcessorManager的实例对象
	 */
	private static LogProcessorManager logProcessorManager = null;
	
	
	public static void init(ServiceFactory factory) {
		// Only the first call has any effect; later calls keep the chosen manager.
		if (logProcessorManager != null) {
			return;
		}
		Object obj = null;
		try {
			obj = factory.getServiceByName("logProcessorManager");
		} catch (Exception e) {
			logger.info("未找到名字为logProcessorManager的日志处理器管理器Bean。");
		}
		
		if (obj == null) {
			obj = new DefaultLogProcessorManager();
		}
		
		logProcessorManager = (LogProcessorManager)obj;
		logger.info("使用{}日志处理器管理器",logProcessorManager.getClass().getSimpleName());
	}

	/**
	 * 获取日志处理器管理器的实例.
	 * 
	 * @return
	 */
	public static LogProcessorManager getLogProcessorManager() {
		return logProcessorManager;
	}
	
}
