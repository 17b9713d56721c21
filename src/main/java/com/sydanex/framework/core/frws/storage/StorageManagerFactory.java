/*
 * Holds one process-wide StorageManager, chosen on the first init or getStorageManager call and
 * kept for all later calls. The lookup uses the ServiceFactory passed in, or the one from
 * ServiceContext when that is null. It tries a service named storageManager first, then a service
 * of type StorageManager, and only logs a failure at either step. When nothing usable is found a
 * DefaultStorageManager is created, and a result that is an AbstractStorageManager has its init()
 * run here.
 */
package com.sydanex.framework.core.frws.storage;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

/**
 * StorageManager工厂类,用于获取在ServiceFactory中配置的StorageManager实例，未找到时使用DefaultStorageManager
 */
public class StorageManagerFactory {
	private static Logger logger = LoggerFactory.getLogger(StorageManagerFactory.class);
	private static StorageManager storageManager;

	public static synchronized void init(ServiceFactory serviceFactory){
	    // Once a manager is set, later calls return at once, even when given a different factory.
	    if(storageManager!=null) return;
        if(serviceFactory==null){
            try{
                serviceFactory = ServiceContext.getServiceFactory();
            }catch(Exception e){
                logger.error(e.getMessage());
            }
        }
        Object obj = null;
        if(serviceFactory!=null){
            try{
                obj = serviceFactory.getServiceByName("storageManager");
            }catch(Exception e){
                logger.info("未找到名字为storageManager的文件容器管理器service Bean，继续尝试查找实现了StorageManager接口的service Bean");
            }
            if(obj==null){
                try{
                    obj = serviceFactory.getServiceByClass(StorageManager.class);
                }catch(Exception e){
                    logger.info("未找到实现了StorageManager接口的service Bean");
                }
            }
        }
        
        // A named bean that is not a StorageManager skips the type lookup and leads to the default
        // manager.
        if(obj!=null && obj instanceof StorageManager){
            storageManager = (StorageManager)obj;
        }else{
            storageManager = new DefaultStorageManager();
            logger.info("启用默认的文件容器管理器:DefaultStorageManager");
        }
        if(storageManager instanceof AbstractStorageManager){
        	((AbstractStorageManager)storageManager).init();
        }
	}

	public static synchronized StorageManager getStorageManager(){
	    // The first caller triggers the lookup with no factory, so ServiceContext supplies it.
	    if(storageManager==null) init(null);
		return storageManager;
	}
}
