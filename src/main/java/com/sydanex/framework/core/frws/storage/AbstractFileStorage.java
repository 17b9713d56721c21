/*
 * A base for FileStorage implementations that keeps a storage's name, root directory and extra
 * parameters as plain properties; subclasses supply the storage operations.
 */
package com.sydanex.framework.core.frws.storage;

import java.util.Map;

/**
 * 文件储存器抽象类：保存名称、根目录和扩展参数，由AbstractStorageManager创建后设置
 */
public abstract class AbstractFileStorage implements FileStorage {

	private String name;

	private String rootDir;

	private Map<String, String> extraParams;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	/**
	 * Keeps the given map reference.
	 */
	public void setExtraParams(Map<String, String> extraParams) {
		this.extraParams = extraParams;
	}

}
