/*
 * Hands out two process-wide caches, each looked up lazily on first call and kept in a static
 * field; both methods are synchronized on the class, so concurrent first calls can't assign twice.
 * The local cache comes from the service named "frameworkLocalCache" when that is a
 * FrameworkCache, and otherwise falls back to a new FrameworkLocalCache.
 */
package com.sydanex.framework.core.cache.nimpl;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

/**
 * 框架缓存工厂类
 *
 */
public final class FrameworkCacheFactory {

    private static Logger logger = LoggerFactory.getLogger(FrameworkCacheFactory.class);

    private static FrameworkCache localCache = null;

    private static FrameworkCache shareCache = null;

    /**
     * 获取本地cache
     * @return
     */
    public static synchronized FrameworkCache getFrameworkLocalCache() {
        if (localCache == null) {
            try {
                Object obj = ServiceContext.getServiceByName("frameworkLocalCache");
                if (obj != null && obj instanceof FrameworkCache) {
                    localCache = (FrameworkCache) obj;
                }
            } catch (Exception e) {
                logger.error("从spring容器中获取frameworkLocalCache bean失败：{}",e.getMessage());
            }
            if (localCache == null) {
                localCache = new FrameworkLocalCache();
            }
        }
        return localCache;
    }

    /**
     * 获取共享cache
     * @return
     */
    public static synchronized FrameworkCache getFrameworkShareCache() {
        // Unlike the local cache there is no fallback: when the lookup fails or yields no
        // FrameworkCache, null is returned and the lookup runs again on the next call.
        if (shareCache == null) {
            try {
                Object obj = ServiceContext.getServiceByName("frameworkShareCache");
                if (obj != null && obj instanceof FrameworkCache) {
                    shareCache = (FrameworkCache) obj;
                }
            } catch (Exception e) {
                logger.error("从spring容器中获取frameworkShareCache bean失败：{}",e.getMessage());
            }
        }
        return shareCache;
    }

}
