/*
 * Serializable settings for one cache connector: its mark, cache type and optional implementation
 * class, plus the connection object type and the connection address, credentials and configuration
 * as plain strings.
 */
package com.sydanex.framework.core.cache.connector;

import java.io.Serializable;

/**
 * 缓存连接器信息
 *
 */
public class CacheConnectorInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;// 名称

	/**
	 * Key of the connector in the manager's map and the key under which its class is registered in
	 * ConnectorTypeManager.
	 */
	private String mark;// 唯一标识
	
	/**
	 * Holds "unknow" until set; the manager's built-in default connector sets it to "map".
	 */
	private String cacheType = "unknow";//缓存类型,如 redis、map等

	private String desc;// 说明

	/**
	 * Fully qualified class name passed to Class.forName; when empty or unloadable, connObjType
	 * picks the class instead.
	 */
	private String implClass;//指定的实现类型，如 DefaultMapCacheConnector
	
	private String connObjMark = "";
	
	/**
	 * Empty by default, which skips the type-based class lookup; the built-in default connector
	 * uses "Map".
	 */
	private String connObjType = "";//连接对象类型 RedisTemplate JredisPool Map

	private String connAddr;// 连接地址

	private String connAuthInfo;// 连接的授权信息

	private String connConfInfo;// 连接的配置信息

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getConnObjMark() {
		return connObjMark;
	}

	public void setConnObjMark(String connObjMark) {
		this.connObjMark = connObjMark;
	}

	public String getConnObjType() {
		return connObjType;
	}

	public void setConnObjType(String connObjType) {
		this.connObjType = connObjType;
	}

	public String getConnAddr() {
		return connAddr;
	}

	public void setConnAddr(String connAddr) {
		this.connAddr = connAddr;
	}

	public String getConnAuthInfo() {
		return connAuthInfo;
	}

	public void setConnAuthInfo(String connAuthInfo) {
		this.connAuthInfo = connAuthInfo;
	}

	public String getConnConfInfo() {
		return connConfInfo;
	}

	public void setConnConfInfo(String connConfInfo) {
		this.connConfInfo = connConfInfo;
	}

	public String getCacheType() {
		return cacheType;
	}

	public void setCacheType(String cacheType) {
		this.cacheType = cacheType;
	}

	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

}
