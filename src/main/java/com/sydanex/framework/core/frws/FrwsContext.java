/*
 * Carries the app, client, storage and storage group chosen for one file operation as one
 * serializable bundle; AbstractFrwsServiceConfigManager.getFrwsContext fills all four setters from
 * its current config, and callers read them back through the getters.
 */
package com.sydanex.framework.core.frws;

import com.sydanex.framework.core.frws.obj.FrwsAppInfoObj;
import com.sydanex.framework.core.frws.obj.FrwsClientInfoObj;
import com.sydanex.framework.core.frws.obj.FrwsStorageGroupInfoObj;
import com.sydanex.framework.core.frws.storage.StorageInfoObj;

import java.io.Serializable;

/**
 * 分布式文件服务上下文信息
 */
public class FrwsContext implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private FrwsAppInfoObj appInfo;
	private FrwsClientInfoObj clientInfo;
	/**
	 * getFrwsContext stores here the same StorageInfoObj instance held in the manager's storage
	 * map, not a separate object.
	 */
	private StorageInfoObj storageInfo;
	private FrwsStorageGroupInfoObj groupInfo;
	
	public FrwsAppInfoObj getAppInfo() {
		return appInfo;
	}
	public void setAppInfo(FrwsAppInfoObj appInfo) {
		this.appInfo = appInfo;
	}
	public FrwsClientInfoObj getClientInfo() {
		return clientInfo;
	}
	public void setClientInfo(FrwsClientInfoObj clientInfo) {
		this.clientInfo = clientInfo;
	}
	public StorageInfoObj getStorageInfo() {
		return storageInfo;
	}
	public void setStorageInfo(StorageInfoObj storageInfo) {
		this.storageInfo = storageInfo;
	}
	public FrwsStorageGroupInfoObj getGroupInfo() {
		return groupInfo;
	}
	public void setGroupInfo(FrwsStorageGroupInfoObj groupInfo) {
		this.groupInfo = groupInfo;
	}

}
