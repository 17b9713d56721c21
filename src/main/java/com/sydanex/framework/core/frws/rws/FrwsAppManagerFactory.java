/*
 * Chooses the process-wide FrwsAppManager once: a bean named frwsAppManager, else a bean of that
 * type, else a new DefaultFrwsAppManager. Lookup failures are only logged, and getFrwsAppManager
 * returns null until init has run.
 */
package com.sydanex.framework.core.frws.rws;

import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

/**
 * 通过该类管理系统的文件容器服务管理器
 * 
 *
 */
public class FrwsAppManagerFactory {
	
	private static Logger logger = LoggerFactory.getLogger(FrwsAppManagerFactory.class);
	
	private static FrwsAppManager frwsAppManager;
	
	/**
	 * Later calls return at once, so the first factory passed in decides the manager.
	 */
	public static void  init(ServiceFactory factory) {
		//-------------------------管理器------------------------
		if(frwsAppManager!=null){
			return;
		}
		Object obj = null;
		try{//首先按名称查找
			obj = factory.getServiceByName("frwsAppManager");
		}catch(Exception e){
			logger.info("未找到名字为frwsAppManager的文件容器管理器service Bean，继续尝试查找实现了FrwsAppManager接口的service Bean");
		}
		
		if(obj==null){
			try{//若不存在再按类型查找
				obj = factory.getServiceByClass(FrwsAppManager.class);
			}catch(Exception e){
				logger.info("未找到实现了FrwsAppManager接口的service Bean");
			}
		}
		if(obj!=null && obj instanceof FrwsAppManager){
			frwsAppManager = (FrwsAppManager)obj;
		}else{
			frwsAppManager = new DefaultFrwsAppManager();
			logger.info("启用默认的文件容器管理器:DefaultFrwsAppManager");
		}
		
		// Only managers built on AbstractFrwsAppManager have their registry loaded here; other
		// implementations are used as the factory returned them.
		if(frwsAppManager instanceof AbstractFrwsAppManager){
			((AbstractFrwsAppManager)frwsAppManager).init();
		}
	
	}
	
	public static FrwsAppManager getFrwsAppManager(){
		return frwsAppManager;
	}
}
