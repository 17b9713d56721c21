/*
 * Holds one DicManager in a static field for the whole process: init chooses it once, and
 * getDicManager hands it to callers such as DicUtil. init asks the ServiceFactory for a bean named
 * dicManager and falls back to a new DefaultDicManager, and only that default gets its own init
 * call. init must run first, since getDicManager returns null until then.
 */
package com.sydanex.framework.core.dic;

import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

/**
 * @ClassName: DicManagerFactory 
 * @Description: 字典管理器工厂类
 */
public final class DicManagerFactory {
	
	private static Logger logger = LoggerFactory.getLogger(DicManagerFactory.class);
	
	/**
	 * 字典管理器实例
	 */
	private static DicManager dicManager = null;
	
	/**
	 * 用户自定义的字典管理器Bean的名字
	 * 未找到该Bean时使用默认的字典管理器
	 */
	private static final String DIC_MANAGER_BEAN_NAME = "dicManager";
	
	/**
	 * 初始化字典管理器
	 * @param factory		框架内置工厂类
	 */
	public static void init(ServiceFactory factory) {
		// Later calls keep the first manager chosen, even if a different factory is passed.
		if (dicManager != null) return;
		Object dicM = null;
		//先查找是否有字典管理器的Bean实现
		try {
			dicM = factory.getServiceByName(DIC_MANAGER_BEAN_NAME);
		} catch (Exception e) {
			logger.info("未找到名字为dicManager的字典管理器Bean。");
		}
		//没有找到，则使用默认的字典管理器
		if (dicM == null) {
			dicM = new DefaultDicManager();
		}
		// A bean that does not implement DicManager fails here with a ClassCastException.
		dicManager = (DicManager)dicM;
		logger.info("使用{}字典管理器", dicManager.getClass().getSimpleName());
		if (dicM instanceof DefaultDicManager) {
			//默认的字典管理器需要单独进行初始化
			DefaultDicManager ddm = (DefaultDicManager)dicM;
			ddm.init();
		}
	}
	
	/**
	 * 获取字典管理器实例
	 */
	public static DicManager getDicManager() {
		return dicManager;
	}
}
