/*
 * Logging contract with formatted debug, info and error calls; one error variant also takes an
 * exception.
 */
package com.sydanex.framework.core.log;

public interface Logger {
	void debug(String format, Object... arguments);
	void info(String format, Object... arguments);
	void error(String format, Object... arguments);
	void error(Exception e, String format, Object... arguments);
}
