/*
 * Creates the process-wide CacheConnectorManager once and hands it out. init tries a service named
 * "cacheConnectorManager", then any service of that interface type, and falls back to a new
 * DefaultCacheConnectorManager. A manager built on AbstractCacheConnectorManager is then
 * initialised. Both methods lock on the class, so the getter waits while init runs and returns
 * null until a manager is set.
 */
package com.sydanex.framework.core.cache.connector;

import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

public class CacheConnectorManagerFactory {

    private static Logger logger = LoggerFactory
            .getLogger(CacheConnectorManagerFactory.class);

    private static CacheConnectorManager cacheConnectorManager = null;

    public synchronized static void init(ServiceFactory factory) {
        // Once a manager is set, later calls return at once, so the first ServiceFactory that
        // yields a manager decides it.
        if (cacheConnectorManager != null) {
            return;
        }
        Object obj = null;
        try {
            obj = factory.getServiceByName("cacheConnectorManager");
        } catch (Exception e) {
            logger.info("未找到名字为cacheConnectorManager的service Bean，"
                    + "继续尝试查找实现了CacheConnectorManager接口的service Bean");
        }
        if (obj == null) {
            try {
                obj = factory
                        .getServiceByClass(CacheConnectorManager.class);
            } catch (Exception e) {
                logger.info("未找到实现了CacheConnectorManager接口的service Bean");
            }
        }
        // A bean found by name but of the wrong type also lands here, because the type lookup runs
        // only when the name lookup returned null.
        if (obj == null || !(obj instanceof CacheConnectorManager)) {
            logger.info("启用默认缓存连接管理器:{}", DefaultCacheConnectorManager.class
                    .getName());
            try {
                obj = DefaultCacheConnectorManager.class.newInstance();
            } catch (Exception e) {
                logger.info("创建默认缓存连接管理器失败:{}", e.getMessage());
            }
        }
        if (obj != null) {
            cacheConnectorManager = (CacheConnectorManager) obj;
            if (cacheConnectorManager instanceof AbstractCacheConnectorManager) {
                AbstractCacheConnectorManager manager = (AbstractCacheConnectorManager) cacheConnectorManager;
                manager.init();
            }
        }
    }

    public synchronized static CacheConnectorManager getcacheConnectorManager() {
        return cacheConnectorManager;
    }

}
