/*
 * A serializable bean describing one file storage. It is tied to its implementation through a type
 * mark that names a StorageTypeObj. Its defaults make a newly built storage writable and not
 * local, so it can be removed.
 */
package com.sydanex.framework.core.frws.storage;

import java.io.Serializable;
import java.util.Map;

/**
 * 文件容器信息
 *
 */
public class StorageInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;// 名称

	private String mark;// 唯一标识

	private String type;// 文件容器类型标识，对应StorageTypeObj的mark

	private String desc;// 说明

	/**
	 * Kept as given; nothing here checks or normalises the path.
	 */
	private String rootDir;// 根目录

	private Map<String, String> extraParams;// 扩展参数

	/**
	 * 读写模式，含 w 时可写入；defaults to "rw" so locally built storages are writable.
	 */
	private String rwMode = "rw";

	private String proxyStorageList;// 代理的文件容器标识，逗号分隔

	/**
	 * When true, AbstractStorageManager refuses to remove this storage.
	 */
	private boolean isLocal = false;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRootDir() {
		return rootDir;
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	public Map<String, String> getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(Map<String, String> extraParams) {
		this.extraParams = extraParams;
	}

	/**
	 * Returns the mode as stored; calling setRwMode with null replaces the "rw" default.
	 */
	public String getRwMode() {
		return rwMode;
	}

	public void setRwMode(String rwMode) {
		this.rwMode = rwMode;
	}

	public String getProxyStorageList() {
		return proxyStorageList;
	}

	/**
	 * Stored as one comma-separated string; splitting it is left to readers.
	 */
	public void setProxyStorageList(String proxyStorageList) {
		this.proxyStorageList = proxyStorageList;
	}

	/**
	 * A get-prefixed getter like the other boolean beans here, so bean tools see it as the IsLocal
	 * property.
	 */
	public boolean getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

}
