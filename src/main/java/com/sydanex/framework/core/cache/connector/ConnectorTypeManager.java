/*
 * Keeps one registry, shared by the whole process, from a connector mark or a connection-object
 * type to the CacheConnector implementation class that serves it. Both kinds of key live in the
 * same map and are told apart by a distinct prefix, so a mark and a type with the same text, such
 * as "Map", never overwrite each other. Callers reach the single instance through getInstance
 * because the constructor is private.
 */
package com.sydanex.framework.core.cache.connector;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ConnectorTypeManager {
	
	/**
	 * Created on the first getInstance call; the static synchronized getInstance keeps two threads
	 * from each building an instance.
	 */
	private static ConnectorTypeManager manager = null;
	
	/**
	 * Each key is a prefix plus the caller's mark or type; registering again under the same key
	 * replaces the earlier class.
	 */
	private Map<String,Class<? extends CacheConnector>> registerMap = null;
	
	private static String CONNECTOR_TYPE_REGIST_PREFIX_MARK = "CONNECTOR_TYPE_REGIST_PREFIX_MARK:";
	
	private static String CONNECTOR_TYPE_REGIST_PREFIX_CONNOBJTYPE = "CONNECTOR_TYPE_REGIST_PREFIX_CONNOBJTYPE:";
	
	private ConnectorTypeManager(){
		registerMap = new HashMap<String,Class<? extends CacheConnector>>(0);
	}
	
	
	/**
	 * 加入CacheConnector实现类的注册
	 * @param connectorMark 连接器的标识
	 * @param clz CacheConnector的实现类
	 */
	public void registConnectorTypeByMark(String connectorMark,Class<? extends CacheConnector> clz){
		// A null or empty mark or a null class is ignored silently: nothing is registered and no
		// error is raised.
		if(StringUtils.isEmpty(connectorMark) || clz == null){
			return;
		}
		registerMap.put(CONNECTOR_TYPE_REGIST_PREFIX_MARK + connectorMark, clz);
	}
	
	/**
	 * 解除CacheConnector实现类的注册
	 * @param connectorMark 连接器的标识
	 */
	public void unregistConnectorTypeByMark(String connectorMark){
		if(StringUtils.isEmpty(connectorMark)){
			return;
		}
		registerMap.remove(CONNECTOR_TYPE_REGIST_PREFIX_MARK + connectorMark);
	}
	
	/**
	 * 加入CacheConnector实现类的注册
	 * @param connObjType 连接对象类型(RedisTemplate,Map)，每一种比较本地或者分布式的连接对象都设置一个对象类型
	 * @param clz CacheConnector的实现类
	 */
	public void registConnectorTypeByConnObjType(String connObjType,Class<? extends CacheConnector> clz){
		if(StringUtils.isEmpty(connObjType) || clz == null){
			return;
		}
		registerMap.put(CONNECTOR_TYPE_REGIST_PREFIX_CONNOBJTYPE + connObjType, clz);
	}
	
	/**
	 * 解除CacheConnector实现类的注册
	 * @param connObjType 连接对象类型(RedisTemplate,Map)，每一种比较本地或者分布式的连接对象都设置一个对象类型
	 */
	public void unregistConnectorTypeByConnObjType(String connObjType){
		if(StringUtils.isEmpty(connObjType)){
			return;
		}
		registerMap.remove(CONNECTOR_TYPE_REGIST_PREFIX_CONNOBJTYPE + connObjType);
	}
	
	/**
	 * 通过标识获取CacheConnector的实现类
	 * @param connectorMark 连接器的标识
	 * @return
	 */
	public Class<? extends CacheConnector> getConnectorTypeByMark(String connectorMark){
		// There is no empty check here: a null mark is concatenated as the text "null", so the
		// lookup misses unless that text was registered as a mark.
		return registerMap.get(CONNECTOR_TYPE_REGIST_PREFIX_MARK + connectorMark);
	}
	

	/**
	 * 通过连接对象类型获取CacheConnector的实现类
	 * @param connObjType 连接对象类型(RedisTemplate,Map)，每一种比较本地或者分布式的连接对象都设置一个对象类型
	 * @return
	 */
	public Class<? extends CacheConnector> getConnectorTypeByConnObjType(String connObjType){
		return registerMap.get(CONNECTOR_TYPE_REGIST_PREFIX_CONNOBJTYPE + connObjType);
	}
	
	/**
	 * 获取ConnectorTypeManager的单例对象
	 * @return
	 */
	public static synchronized ConnectorTypeManager getInstance(){
		if(manager == null){
			manager = new ConnectorTypeManager();
		}
		return manager;
	}

}
