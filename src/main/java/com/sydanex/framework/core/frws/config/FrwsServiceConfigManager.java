package com.sydanex.framework.core.frws.config;

import com.sydanex.framework.core.frws.FrwsContext;

/**
 * 文件服务上下文信息工作接口
 */
public interface FrwsServiceConfigManager {
	
	/**
	 * 获取本次文件服务上下文信息
	 * @param args 其他信息
	 * @param st 安全token
	 */
	FrwsContext getUploadFrwsContext(String st, Object...args);
	
	/**
	 * 根据本次文件存储上下文信息，得到访问文件的上下文信息
	 * @param st 安全token
	 * @param args [presetAppMark, presetClientMark,presetStaorageMark,presetGroupMark]各标识
	 */
	FrwsContext getVisitFrwsContext(String st, Object ...args);
}
