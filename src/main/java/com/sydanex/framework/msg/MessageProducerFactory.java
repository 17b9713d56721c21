/*
 * Resolves the single MessageProducer once, looking first for a service named frameworkProducer
 * and then for any service of type MessageProducer.
 */
package com.sydanex.framework.msg;

import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

/**
 * 消息生产者工厂
 *
 */
public final class MessageProducerFactory {
	
	
	private static Logger logger = LoggerFactory.getLogger(MessageProducerFactory.class);
	
	/**
	 * 消息生产者实例对象
	 */
	private static MessageProducer producer = null;
	
	
	public static void init(ServiceFactory factory) {
		// A producer that was found is kept, and later calls do nothing.
		if (producer != null) {
			return;
		}
		Object obj = null;
		try {
			obj = factory.getServiceByName("frameworkProducer");
		} catch (Exception e) {
			logger.info("未找到名字为frameworkProducer的消息生产者。");
		}
		
		if (obj == null) {
			try {
				obj = factory.getServiceByClass(MessageProducer.class);
			} catch (Exception e) {
				logger.info("未找到实现了MessageProducer接口的消息生产者。");
			}
		}
		
		// With neither found the field stays null, so a later init call retries. Until a producer
		// is found, every MessageProduceCenter send throws.
		if (obj == null) {
			logger.error("初始化消息生产者失败,未找到对应的消息生产者");
			return;
		}
		
		producer = (MessageProducer) obj;
	}

	public static MessageProducer getMessageProducer() {
		return producer;
	}

}
