/*
 * Builds the process-wide cache container manager once and publishes it together with an enabled
 * flag. init first initializes the connector manager factory. It then asks the service factory for
 * a bean named cacheManager, then for a bean of the manager type, and as a last resort creates
 * DefaultCacheContainerManager. Exceptions from either lookup are only logged. The getters read
 * the same static fields under the same class lock, so a caller that runs after init returns sees
 * the manager and flag it set.
 */
package com.sydanex.framework.core.cache.container;

import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.cache.connector.CacheConnectorManagerFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

/**
 * 
 * @Description cache 容器管理器工厂
 */
public final class CacheContainerManagerFactory {
	
	private static Logger logger = LoggerFactory.getLogger(CacheContainerManagerFactory.class);
	
	private static CacheContainerManager cacheManager = null;
	
	private static boolean enableCache = false;

	/***
	 * 初始化cache 容器管理器
	 * @Description <p> 初始化cache 容器管理器 </p>
	 * @param factory 服务工厂
	 */
	public synchronized static void init(ServiceFactory factory){
		
		// A manager that is already set means init has run, so repeated calls keep the first
		// manager.
		if(cacheManager!=null){
			return;
		}
		
		// Connector setup runs first, before any manager is looked up or initialized.
		CacheConnectorManagerFactory.init(factory);
		
		Object obj = null;
		
		try{
			obj = factory.getServiceByName("cacheManager");
		}catch(Exception e){
			logger.info("未找到名字为cacheManager的缓存service Bean，继续尝试查找实现了CacheContainerManager接口的service Bean");
		}
		
		if(obj==null){
			try{
				obj = factory.getServiceByClass(CacheContainerManager.class);
			}catch(Exception e){
				logger.info("未找到实现了CacheContainerManager接口的service Bean");
			}
		}
		
		if(obj == null || !(obj instanceof CacheContainerManager)){
			logger.info("启用默认缓存管理器:{}", DefaultCacheContainerManager.class.getName());
			try {
				obj = DefaultCacheContainerManager.class.newInstance();
			} catch (Exception e) {
				logger.info("创建默认缓存管理器失败:{}", e.getMessage());
				enableCache = false;
			}
		}
		
		if(obj!=null) {
			enableCache = true;
			cacheManager = (CacheContainerManager)obj;
			//初始化管理器
			if(cacheManager instanceof AbstractCacheContainerManager) {
				// Only managers built on AbstractCacheContainerManager get their init hook called
				// here.
				AbstractCacheContainerManager manager = (AbstractCacheContainerManager)cacheManager;
				manager.init();
			}
		}
		
		String info = "--------未启用缓存---------" ;
		
		if(enableCache){
			info = "--------启用缓存，使用{}管理器---------";
			logger.info(info,cacheManager.getClass().getSimpleName());
		}else{
			logger.info(info);
		}
	}
	
	
	/***
	 * 获取cache 容器管理器
	 * @Description <p> 获取cache 容器管理器 </p>
	 * @return 缓存管理器，未初始化时为null
	 */
	public synchronized static CacheContainerManager getCacheContainerManager() {
		return cacheManager;
	}
	
	/***
	 * 缓存管理器是否启用
	 * @Description <p> 缓存管理器是否启用 </p>
	 * @return 启用，返回true，没有启用，返回false
	 */
	public synchronized static boolean isEnableCache() {
		return enableCache;
	}
	
}
