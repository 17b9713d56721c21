/*
 * Configuration record for one storage group: its name and identifier, the storages, clients and
 * apps tied to it as plain strings, plus match settings. No parsing or checking happens here, so
 * callers must split and validate the list strings themselves.
 */
package com.sydanex.framework.core.frws.obj;

import java.io.Serializable;

/**
 * 处理service请求过程中需要的信息封装<br/>
 *
 *
 */
public class FrwsStorageGroupInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Identifier of the group; nothing here enforces that it is set or unique.
	 */
	private String mark;

	private String storageList;

	private String clientList;

	/**
	 * Like the other list fields, this is null until set, so callers must handle null as well as
	 * an empty string.
	 */
	private String authAppList;
	
	/**
	 * Starts as "matchString", and the setter accepts any value, including null.
	 */
	private String matchMode = "matchString";
	
	/**
	 * Stored and returned unchanged; it has no default, so it is null until set.
	 */
	private String beLongMatchStrs;
	
	private String authAppConfig;
	
	/**
	 * 获取文件容器组名称
	 * 
	 * @return String 文件容器组名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置文件容器组名称
	 * 
	 * @param name
	 *            文件容器组名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取文件容器组标识
	 * 
	 * @return String 文件容器组标识
	 */
	public String getMark() {
		return mark;
	}

	/**
	 * 设置文件容器组标识
	 * 
	 * @param mark
	 *            文件容器组标识
	 */
	public void setMark(String mark) {
		this.mark = mark;
	}

	/**
	 * 获取属于该文件容器组的文件容器标识列表
	 * 
	 * @return String 属于该文件容器组的文件容器标识列表
	 */
	public String getStorageList() {
		return storageList;
	}

	/**
	 * 设置属于该文件容器组的文件容器标识列表
	 * 
	 * @param storageList
	 *            属于该文件容器组的文件容器标识列表
	 */
	public void setStorageList(String storageList) {
		this.storageList = storageList;
	}

	/**
	 * 获取属于该文件容器组的客户端标识列表
	 * 
	 * @return String 属于该文件容器组的客户端标识列表
	 */
	public String getClientList() {
		return clientList;
	}

	/**
	 * 设置属于该文件容器组的客户端标识列表
	 * 
	 * @param clientList
	 *            属于该文件容器组的客户端标识列表
	 */
	public void setClientList(String clientList) {
		this.clientList = clientList;
	}

	/**
	 * 获取可以使用该文件容器组的应用标识列表
	 * 
	 * @return String 可以使用该文件容器组的应用标识列表
	 */
	public String getAuthAppList() {
		return authAppList;
	}

	/**
	 * 设置可以使用该文件容器组的应用标识列表
	 * 
	 * @param authAppList
	 *            可以使用该文件容器组的应用标识列表
	 */
	public void setAuthAppList(String authAppList) {
		this.authAppList = authAppList;
	}

	public String getMatchMode() {
		return matchMode;
	}

	public void setMatchMode(String matchMode) {
		this.matchMode = matchMode;
	}

	public String getBeLongMatchStrs() {
		return beLongMatchStrs;
	}

	public void setBeLongMatchStrs(String beLongMatchStrs) {
		this.beLongMatchStrs = beLongMatchStrs;
	}

	public String getAuthAppConfig() {
		return authAppConfig;
	}

	public void setAuthAppConfig(String authAppConfig) {
		this.authAppConfig = authAppConfig;
	}
}
