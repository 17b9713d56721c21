/*
 * A static holder for the one ServiceFactory. init must be called before any lookup, and a later
 * init call replaces the factory for all callers.
 */
package com.sydanex.framework.core;

/**
 * 服务上下文：持有当前系统的服务工厂
 */
public final class ServiceContext {

	private static ServiceFactory serviceFactory = null;

	private ServiceContext() {
	}

	public static void init(ServiceFactory factory) {
		serviceFactory = factory;
	}

	/**
	 * 服务工厂未初始化时抛出异常
	 */
	public static ServiceFactory getServiceFactory() {
		// A lookup before init fails at once with IllegalStateException instead of a later null
		// pointer.
		if (serviceFactory == null) {
			throw new IllegalStateException("ServiceContext还未初始化");
		}
		return serviceFactory;
	}

	public static Object getServiceByName(String serviceName) {
		return getServiceFactory().getServiceByName(serviceName);
	}

	public static <T> T getServiceByClass(Class<T> clz) {
		return getServiceFactory().getServiceByClass(clz);
	}
}
