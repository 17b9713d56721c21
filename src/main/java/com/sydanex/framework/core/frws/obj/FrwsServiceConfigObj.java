/*
 * Bundles four lookup tables used while serving a request, each keyed by identifier: app info,
 * client info, storage info and storage group info. Each getter creates an empty HashMap on first
 * access when its field is null, so callers always get a map they can read or fill in place.
 * Setting a field to null just makes the next get start a fresh empty map.
 */
package com.sydanex.framework.core.frws.obj;

import com.sydanex.framework.core.frws.storage.StorageInfoObj;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理service请求过程中需要的信息封装<br/>
 *
 *
 */
public class FrwsServiceConfigObj implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by getAppInfoMapper; the other three maps follow the same rule.
	 */
	private Map<String, FrwsAppInfoObj> appInfoMapper;

	private Map<String, FrwsClientInfoObj> clientInfoMapper;

	private Map<String, StorageInfoObj> storageInfoMapper;

	private Map<String, FrwsStorageGroupInfoObj> storageGroupInfoMapper;

	/**
	 * 获取应用标识与应用信息的对应关系
	 * 
	 * @return Map<String, FrwsAppInfoObj> 应用标识与应用信息的对应关系
	 */
	public Map<String, FrwsAppInfoObj> getAppInfoMapper() {
		// The new map is stored in the field, so entries put into the returned map stay in this
		// object.
		if (this.appInfoMapper == null) {
			this.appInfoMapper = new HashMap<String, FrwsAppInfoObj>(0);
		}
		return appInfoMapper;
	}

	/**
	 * 设置应用标识与应用信息的对应关系
	 * 
	 * @param appInfoMapper
	 *            应用标识与应用信息的对应关系
	 */
	public void setAppInfoMapper(Map<String, FrwsAppInfoObj> appInfoMapper) {
		// The given map is kept by reference, so later changes made by the caller show through the
		// getter.
		this.appInfoMapper = appInfoMapper;
	}

	/**
	 * 获取客户端标识与客户端信息的对应关系
	 * 
	 * @return Map<String, FrwsClientInfoObj> 客户端标识与客户端信息的对应关系
	 */
	public Map<String, FrwsClientInfoObj> getClientInfoMapper() {
		if (this.clientInfoMapper == null) {
			this.clientInfoMapper = new HashMap<String, FrwsClientInfoObj>(0);
		}
		return clientInfoMapper;
	}

	/**
	 * 设置客户端标识与客户端信息的对应关系
	 * 
	 * @param clientInfoMapper
	 *            客户端标识与客户端信息的对应关系
	 */
	public void setClientInfoMapper(Map<String, FrwsClientInfoObj> clientInfoMapper) {
		this.clientInfoMapper = clientInfoMapper;
	}

	/**
	 * 获取文件容器标识与文件容器信息的对应关系
	 * 
	 * @return Map<String, StorageInfoObj> 文件容器标识与文件容器信息的对应关系
	 */
	public Map<String, StorageInfoObj> getStorageInfoMapper() {
		if (this.storageInfoMapper == null) {
			this.storageInfoMapper = new HashMap<String, StorageInfoObj>(0);
		}
		return storageInfoMapper;
	}

	/**
	 * 设置文件容器标识与文件容器信息的对应关系
	 * 
	 * @param storageInfoMapper
	 *            文件容器标识与文件容器信息的对应关系
	 */
	public void setStorageInfoMapper(Map<String, StorageInfoObj> storageInfoMapper) {
		this.storageInfoMapper = storageInfoMapper;
	}

	/**
	 * 获取文件容器组标识与文件容器组信息的对应关系
	 * 
	 * @return Map<String, FrwsStorageGroupInfoObj> 文件容器组标识与文件容器组信息的对应关系
	 */
	public Map<String, FrwsStorageGroupInfoObj> getStorageGroupInfoMapper() {
		if (this.storageGroupInfoMapper == null) {
			this.storageGroupInfoMapper = new HashMap<String, FrwsStorageGroupInfoObj>(0);
		}
		return storageGroupInfoMapper;
	}

	/**
	 * 设置文件容器组标识与文件容器组信息的对应关系
	 * 
	 * @param storageGroupInfoMapper
	 *            文件容器组标识与文件容器组信息的对应关系
	 */
	public void setStorageGroupInfoMapper(Map<String, FrwsStorageGroupInfoObj> storageGroupInfoMapper) {
		this.storageGroupInfoMapper = storageGroupInfoMapper;
	}

}
