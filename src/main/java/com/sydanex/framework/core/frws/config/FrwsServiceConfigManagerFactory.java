/*
 * Creates and holds the single FrwsServiceConfigManager for the process. init looks for a bean in
 * a ServiceFactory, first by the name frwsServiceConfigManager and then by interface type, and
 * otherwise falls back to DefaultFrwsServiceConfigManager. Only managers built on
 * AbstractFrwsServiceConfigManager get their init run here, which loads config and starts the
 * reload timer. getFrwsServiceConfigManager calls init(null) on first use.
 */
package com.sydanex.framework.core.frws.config;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

/**
 * 分布式文件服务配置管理器工厂
 */
public class FrwsServiceConfigManagerFactory {
	
	private static Logger logger = LoggerFactory.getLogger(FrwsServiceConfigManagerFactory.class);
	
	/**
	 * Holds the single shared manager; init and the getter are synchronized, so concurrent first
	 * calls create one and none sees it before its init has run.
	 */
	private static FrwsServiceConfigManager frwsServiceConfigManager;
	
	public static synchronized void init(ServiceFactory factory){
		//如果已经被初始化过，就直接返回
		if(frwsServiceConfigManager!=null){
			return;
		}
		// With no factory given, the one from ServiceContext is tried; a failure is only logged
		// and leads to the default manager.
		if(factory==null){
			try{
				factory=ServiceContext.getServiceFactory();
			}catch(Exception ex){
				logger.error(ex.getMessage());
			}
		}
		
		Object obj=null;
		if(factory!=null){
			try{
				//首先根据名称获取FrwsServiceConfigManager实现的Bean
				obj=factory.getServiceByName("frwsServiceConfigManager");
			}catch(Exception ex){
				logger.info("未找到名字为frwsServiceConfigManager的文件服务配置管理器service Bean，继续尝试查找实现了FrwsServiceConfigManager接口的service Bean");
			}

			//如果没有找到，就根据通过class获取FrwsServiceConfigManager实现的Bean
			if(obj==null){
				try{
					obj=factory.getServiceByClass(FrwsServiceConfigManager.class);
				}catch(Exception ex){
					logger.info("未找到实现了FrwsServiceConfigManager接口的service Bean");
				}
			}
		}
		
		//如果找到了Bean
		if(obj!=null&&obj instanceof FrwsServiceConfigManager){
			// A bean found by name that is not a FrwsServiceConfigManager is not used, and the
			// class lookup is skipped for it, so the default manager is created instead.
			frwsServiceConfigManager=(FrwsServiceConfigManager)obj;
		}else{
			frwsServiceConfigManager=new DefaultFrwsServiceConfigManager();
			logger.info("启用默认的文件服务配置管理器:DefaultFrwsServiceConfigManager");
		}
		
		//如果是抽象的，就初始化
		if(frwsServiceConfigManager instanceof AbstractFrwsServiceConfigManager){
			((AbstractFrwsServiceConfigManager)frwsServiceConfigManager).init();
		}
	}
	
	/**
	 * 获取FrwsServiceConfigManager
	 */
	public static synchronized FrwsServiceConfigManager getFrwsServiceConfigManager(){
		if(frwsServiceConfigManager==null){
			FrwsServiceConfigManagerFactory.init(null);
		}
		return frwsServiceConfigManager;
	}
}
