/*
 * Plain settings record for one file container app: its identity, client and server root URLs,
 * storage list and routing match data.
 */
package com.sydanex.framework.core.frws.rws;

public final class FrwsAppObj {
	
	/**
	 * 配置的名称
	 */
	private String name;
	
	/**
	 * 配置的唯一标识
	 */
	private String mark;
	
	/**
	 * 配置描述
	 */
	private String desc;
	
	/**
	 * 客户端访问该文件容器时的根路径
	 */
	private String clientRootUrl;
	
	/**
	 * 服务器访问该文件容器时的根路径
	 */
	private String serverRootUrl;
	
	
	/**
	 * 所有可操作该容器文件目录的文件容器名
	 */
	private String storages;
	
	
	/**
	 * Its setter is package-private, so only code in this package can mark an app local;
	 * AbstractFrwsAppManager refuses to remove or replace local apps.
	 */
	private boolean isLocal = false;
	
	/**
	 * Defaults to "ORG"; the XML loader overrides it only with a non-empty route-type.
	 */
	private String routeType = "ORG";
	
	/**
	 * Comma-separated prefixes read by StrStartsWithRouteFrwsAppManager.route; an empty value
	 * leaves the app out of routing.
	 */
	private String matchValue = "";
	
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

	public boolean getIsLocal(){
		return this.isLocal;
	}
	void setIsLocal(boolean isLocal){
		this.isLocal = isLocal;
	}

	public String getClientRootUrl() {
		return clientRootUrl;
	}

	public void setClientRootUrl(String clientRootUrl) {
		this.clientRootUrl = clientRootUrl;
	}

	public String getServerRootUrl() {
		return serverRootUrl;
	}

	public void setServerRootUrl(String serverRootUrl) {
		this.serverRootUrl = serverRootUrl;
	}

	public String getStorages() {
		return storages;
	}

	public void setStorages(String storages) {
		this.storages = storages;
	}
	
	public String getRouteType() {
		return routeType;
	}

	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}
	
	public String getMatchValue() {
		return matchValue;
	}

	public void setMatchValue(String matchValue) {
		this.matchValue = matchValue;
	}

}
