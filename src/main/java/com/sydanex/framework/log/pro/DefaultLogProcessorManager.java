/*
 * Keeps one processor per log type, filled at construction from every AbstractLogProcessor bean in
 * the Spring context. Each registered processor is started, and lookups are by exact log class.
 */
package com.sydanex.framework.log.pro;

import com.sydanex.framework.log.BasicLogObj;
import com.sydanex.framework.spring.SpringContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * LogProcessor默认实现
 *
 */
public final class DefaultLogProcessorManager implements LogProcessorManager {

	/**
	 * 日志处理器对照表.
	 */
	private Map<Class<? extends BasicLogObj>,AbstractLogProcessor<? extends BasicLogObj>> processorMap = new HashMap<Class<? extends BasicLogObj>,AbstractLogProcessor<? extends BasicLogObj>>(0);
	
	/**
	 * SpringContextHolder must already hold a context when this runs.
	 */
	public DefaultLogProcessorManager() {
		init();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends AbstractLogProcessor<E>, E extends BasicLogObj> T getProcessor(Class<E> clz) {
		// Returns null when no processor was registered for exactly this class.
		return (T) processorMap.get(clz);
	}

	@Override
	public <T extends AbstractLogProcessor<E>, E extends BasicLogObj> void registProcessor(T processor) {
		if(processor!=null) {
			Class<E> logType =  processor.getLogType();
			// A second processor for the same log type is neither stored nor started; the first
			// one registered keeps the slot.
			if(!processorMap.containsKey(logType)) {
				processorMap.put(logType, processor);
				processor.start();
			}
		}
	}
	
	/**
	 * 初始化操作
	 */
	private void init() {
		ApplicationContext springContext = SpringContextHolder.getContext();
		String[] beanNames = springContext.getBeanNamesForType(AbstractLogProcessor.class);
		AbstractLogProcessor<? extends BasicLogObj> processor;
		for (String beanName : beanNames) {
			processor = (AbstractLogProcessor<? extends BasicLogObj>) springContext.getBean(beanName);
			//执行注册动作
			registProcessor(processor);
		}
	}

}
