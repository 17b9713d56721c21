/*
 * Adapts slf4j to the framework logging interface, wrapping a fresh slf4j logger per requested
 * class.
 */
package com.sydanex.framework.log.slf4j;

import com.sydanex.framework.core.log.LogTracer;
import com.sydanex.framework.core.log.Logger;

import org.slf4j.LoggerFactory;

/**
 * 基于slf4j的日志工具类.
 */
public class Slf4jLogTracer implements LogTracer {

	@Override
	public Logger getLogger(Class<?> clz) {
		return new Slf4jLogger(LoggerFactory.getLogger(clz));
	}
	
}
