/*
 * Forwards the framework Logger calls to one SLF4J logger, keeping SLF4J's {} placeholder format.
 */
package com.sydanex.framework.log.slf4j;

import com.sydanex.framework.core.log.Logger;

/**
 * 基于slf4j的日志实现.
 */
public class Slf4jLogger implements Logger {

	private final org.slf4j.Logger logger;

	public Slf4jLogger(org.slf4j.Logger logger) {
		this.logger = logger;
	}

	@Override
	public void debug(String format, Object... arguments) {
		logger.debug(format, arguments);
	}

	@Override
	public void info(String format, Object... arguments) {
		logger.info(format, arguments);
	}

	@Override
	public void error(String format, Object... arguments) {
		logger.error(format, arguments);
	}

	@Override
	public void error(Exception e, String format, Object... arguments) {
		// Formats the message first, so the exception goes to SLF4J as the separate throwable
		// argument and is logged with its stack trace.
		logger.error(org.slf4j.helpers.MessageFormatter.arrayFormat(format, arguments).getMessage(), e);
	}
}
