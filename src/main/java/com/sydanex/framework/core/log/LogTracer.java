/*
 * Supplies a Logger for a given class; LoggerFactory hands every request to it.
 */
package com.sydanex.framework.core.log;

public interface LogTracer {
	public Logger getLogger(Class<?> clz);
}
