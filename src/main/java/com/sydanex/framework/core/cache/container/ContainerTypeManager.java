/*
 * Keeps one registry that maps either a container mark or a connection object type to the
 * CacheContainer class to use. Both kinds of registration share one HashMap. They are kept apart
 * by a distinct string prefix on each key, so the same text used as a mark and as a type never
 * collides. Register and unregister ignore an empty name, and register also ignores a null class.
 * The lookups prefix whatever they are given and return null when nothing is registered. The
 * single instance is created lazily by getInstance.
 */
package com.sydanex.framework.core.cache.container;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description 缓存容器类型管理器，使用单例模式，负责注册每种容器类型
 */
public class ContainerTypeManager {

	private static ContainerTypeManager manager = null;

	private Map<String, Class<? extends CacheContainer>> registerMap = null;

	/**
	 * Prefix for mark-based keys; for example, the mark abc is stored under the key
	 * CONTAINER_TYPE_REGIST_PREFIX_MARK:abc.
	 */
	private static String CONTAINER_TYPE_REGIST_PREFIX_MARK = "CONTAINER_TYPE_REGIST_PREFIX_MARK:";

	private static String CONTAINER_TYPE_REGIST_PREFIX_CONNOBJTYPE = "CONTAINER_TYPE_REGIST_PREFIX_CONNOBJTYPE:";

	private ContainerTypeManager() {
		this.registerMap = new HashMap<String, Class<? extends CacheContainer>>(0);
	}

	/**
	 * 
	 * @Description 根据这个容器在连接器中注册的标记注册这种缓存容器
	 * @param containerMark  容器标记
	 * @param clz 容器类型对应的java类
	 */
	public void registContainerTypeByMark(String containerMark, Class<? extends CacheContainer> clz) {
		if (StringUtils.isNotEmpty(containerMark) && clz != null) {
			// Registering the same mark again replaces the class stored earlier.
			this.registerMap.put(CONTAINER_TYPE_REGIST_PREFIX_MARK + containerMark, clz);
		}
	}

	/**
	 * 
	 * @Description 取消容器类型为这个标记的容器
	 * @param containerMark 容器标记
	 */
	public void unregistContainerTypeByMark(String containerMark) {
		if (StringUtils.isNotEmpty(containerMark)) {
			this.registerMap.remove(CONTAINER_TYPE_REGIST_PREFIX_MARK + containerMark);
		}
	}

	/**
	 * 
	 * @Description 根据连接对象的类型注册容器类型
	 * @param connObjType 连接对象的类型
	 * @param clz 缓存容器类型对应的java类
	 */
	public void registContainerTypeByConnObjType(String connObjType, Class<? extends CacheContainer> clz) {
		if (StringUtils.isNotEmpty(connObjType) && clz != null) {
			this.registerMap.put(CONTAINER_TYPE_REGIST_PREFIX_CONNOBJTYPE + connObjType, clz);
		}
	}

	/**
	 * 
	 * @Description 取消某种连接对象类型对应的缓存容器类型
	 * @param connObjType 连接对象类型
	 */
	public void unregistContainerTypeByConnObjType(String connObjType) {
		if (StringUtils.isNotEmpty(connObjType)) {
			this.registerMap.remove(CONTAINER_TYPE_REGIST_PREFIX_CONNOBJTYPE + connObjType);
		}
	}

	/**
	 * 
	 * @Description 根据缓存容器对应的标记获取容器类型
	 * @param containerMark 缓存容器对应的标记
	 * @return 返回该标记对应的cache容器对应的java类
	 */
	public Class<? extends CacheContainer> getContainerTypeByMark(String containerMark) {
		// There is no empty check here: a null mark is concatenated as the text null, so it looks
		// up the key prefix followed by null.
		return this.registerMap.get(CONTAINER_TYPE_REGIST_PREFIX_MARK + containerMark);
	}

	/**
	 * 
	 * @Description 根据连接对象类型获取容器类型
	 * @param connObjType 连接对象类型
	 * @return 该连接对象类型对应的容器类型
	 */
	public Class<? extends CacheContainer> getContainerTypeByConnObjType(String connObjType) {
		return this.registerMap.get(CONTAINER_TYPE_REGIST_PREFIX_CONNOBJTYPE + connObjType);
	}

	/**
	 * 获取ContainerTypeManager单例对象
	 * 
	 * @return ContainerTypeManager实例
	 */
	public static synchronized ContainerTypeManager getInstance() {
		// The method lock guards the lazy creation, so only one instance is ever built.
		if (manager == null) {
			manager = new ContainerTypeManager();
		}
		return manager;
	}
}
