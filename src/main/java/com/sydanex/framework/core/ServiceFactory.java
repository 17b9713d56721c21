/*
 * Supplies services either by name or by requested class type.
 */
package com.sydanex.framework.core;

/**
 * 服务工厂：按名称或类型提供服务
 */
public interface ServiceFactory {

	Object getServiceByName(String serviceName);

	<T> T getServiceByClass(Class<T> clz);
}
