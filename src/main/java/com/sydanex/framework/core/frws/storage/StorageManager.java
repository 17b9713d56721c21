package com.sydanex.framework.core.frws.storage;

import java.util.Collection;

/**
 * Storage管理器
 */
public interface StorageManager {
	/**
	 * Name used for the default storage; DefaultStorageManager and callers of getStorage share it
	 * through this constant, so renaming it changes which storage is found.
	 */
	public static final String DEFAULT_STORAGE_NAME="storage-default";
	/**
	 * 根据储存器名称获取一个指定的储存器
	 * 
	 * @param name
	 * @return
	 */
	FileStorage getStorage(String name);
	/**
	 * 获取当前所有的储存器名称
	 * 
	 * @return
	 */
	Collection<String> getStorageNames();
	
	/**
	 * 添加文件储存器到储存器列表中
	 * 
	 * @param storageInfo
	 * @return
	 */
	FileStorage addStorage(StorageInfoObj storageInfo);
	
	/**
	 * 移除指定的文件储存器
	 * @param name
	 */
	void removeStorage(String name);
	
}
