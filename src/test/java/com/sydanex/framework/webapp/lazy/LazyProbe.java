package com.sydanex.framework.webapp.lazy;

import org.springframework.stereotype.Component;

/**
 * An application's bean that the shipped lazy.init.classPatterns leave uncreated until asked for.
 */
@Component
public class LazyProbe {

	/**
	 * Volatile: set by the constructor and read possibly from another thread.
	 */
	public static volatile boolean created;

	public LazyProbe() {
		created = true;
	}
}
