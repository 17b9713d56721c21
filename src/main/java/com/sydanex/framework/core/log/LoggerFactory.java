/*
 * Static holder that chooses one LogTracer and hands out Loggers from it. init looks the tracer up
 * in the service factory, first by the name logTracer, then by type, and otherwise uses an
 * Slf4jLogTracer.
 */
package com.sydanex.framework.core.log;

import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.log.slf4j.Slf4jLogTracer;

public final class LoggerFactory {
	private static LogTracer tracer;
	private static boolean isInit = false;
	
	public static void init(ServiceFactory factory){
		// Only the first call does any work, even if that call got a null factory; any exception
		// from a lookup counts as not found.
		if(isInit){
			return;
		}
		isInit = true;
		if (factory != null) {
			try {
				tracer = (LogTracer)factory.getServiceByName("logTracer");
			}catch (Exception e) {}
			if (tracer == null){
				try {
					tracer = factory.getServiceByClass(LogTracer.class);
				}catch (Exception e) {}
			}
		}
		if(tracer == null) {
			tracer = new Slf4jLogTracer();
		}
	}
	
	public static Logger getLogger(Class<?> clz){
		if(tracer == null) {
			tracer = new Slf4jLogTracer();
		}
		return tracer.getLogger(clz);
	}
}
