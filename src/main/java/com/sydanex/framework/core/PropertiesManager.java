/*
 * A static facade over ContextPropertyConfigurer. The two-argument form passes a default through,
 * and the CAS listener uses an empty string as that default.
 */
package com.sydanex.framework.core;

import com.sydanex.framework.spring.ContextPropertyConfigurer;

/**
 * 配置读取，配置由ContextPropertyConfigurer加载
 */
public final class PropertiesManager {

	private PropertiesManager() {
	}

	public static String getProp(String propName) {
		return ContextPropertyConfigurer.getPropertyValue(propName);
	}

	public static String getProp(String propName, String def) {
		return ContextPropertyConfigurer.getPropertyValue(propName, def);
	}
}
