/*
 * Chooses the process-wide DistributedLockManager once from a ServiceFactory: first a service
 * named distributedLockManager, then one found by the DistributedLockManager type, else the
 * LocalLockManager singleton. init must run before getDistributedLockManager, which returns null
 * until then; later init calls return at once.
 */
package com.sydanex.framework.lock;

import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

public class DistributedLockManagerFactory {
    private static Logger logger = LoggerFactory.getLogger(DistributedLockManagerFactory.class);
    private static DistributedLockManager manager = null;
    private static boolean enableDistributedLock=false;

    public static synchronized void init(ServiceFactory factory){
        if(manager != null){return;}

        Object obj = null;
        try {
            // A failed lookup is only logged, and the lookup by type is tried next.
            obj =  factory.getServiceByName("distributedLockManager");
        } catch (Exception e) {
            logger.info("未找到名字为distributedLockManager的service Bean，继续尝试查找实现了DistributedLockManager接口的service Bean");
        }

        if(obj == null) {
            try {
                obj =  factory.getServiceByClass(DistributedLockManager.class);
            } catch (Exception e) {
                logger.info("未找到实现了DistributedLockManager接口的service Bean");
            }
        }

        // A bean of the wrong type is rejected here as well, which also leads to the local
        // fallback.
        if(obj != null && obj instanceof DistributedLockManager){
            enableDistributedLock =true;
            manager = (DistributedLockManager)obj;
        }else{
            enableDistributedLock =false;
        }

        String info = "--------未启分布式锁---------";
        if(enableDistributedLock){
            info = "--------启用分布式锁，使用{}管理器---------";
            logger.info(info, manager.getClass().getSimpleName());
        }else{
            logger.info("--------未启用分布式锁,将使用LocalLockManager替代分布式锁管理器---------");
            // The flag stays false, so isEnableDistributedLock reports that locks are held only
            // within this process.
            manager = LocalLockManager.getInstance();
        }
    }

    public static DistributedLockManager getDistributedLockManager(){
        return manager;
    }

    public static boolean isEnableDistributedLock(){
        return enableDistributedLock;
    }

}
