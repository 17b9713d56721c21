/*
 * Applies local-cache sync events to this process's framework local cache. The event type and its
 * arguments go unchanged to CacheSyncProcessor.sync, and a local cache that does not implement
 * that interface is left untouched. Any exception during the sync is logged and not rethrown, so a
 * failing event does not reach the event dispatcher.
 */
package com.sydanex.framework.spring.cache.event;

import com.sydanex.framework.core.cache.nimpl.CacheSyncProcessor;
import com.sydanex.framework.core.cache.nimpl.FrameworkCache;
import com.sydanex.framework.core.cache.nimpl.FrameworkCacheFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.spring.event.EventHandle;
import com.sydanex.framework.spring.event.EventHandleMark;
import com.sydanex.framework.spring.event.FrameworkEvent;

import org.springframework.stereotype.Component;

/**
 *  内置缓存Map 同步事件处理 将收到的操作事件同步到本地缓存
 */
@Component
@EventHandleMark(events = {"local_cache_sync_cmd_put", "local_cache_sync_cmd_remove",
        "local_cache_sync_cmd_remove_pattern", "local_cache_sync_cmd_clear"})
public class FrameworkLocalCacheSyncEventHandle implements EventHandle {
    private static Logger logger = LoggerFactory.getLogger(FrameworkLocalCacheSyncEventHandle.class);

    @Override
    public void done(FrameworkEvent event) {
        // The argument layout depends on the event type and is interpreted by the cache's sync,
        // not here.
        Object[] args = event.getTranArgs();

        String eventType = event.getType();
        try {
            // Looked up on each event, so it follows whatever local cache the factory returns at
            // that moment.
            FrameworkCache localCache = FrameworkCacheFactory.getFrameworkLocalCache();
            if(localCache instanceof CacheSyncProcessor)
            {
                // The JSON string of the arguments is built before the debug call, whether or not
                // debug output is enabled.
                logger.debug("接收到FrameworkLocalCache的{}操作同步事件,参数为:{},开始进行操作同步........",eventType,JsonUtil.getJsonString(args));
                CacheSyncProcessor cacheSyncProcessor = (CacheSyncProcessor)localCache;
                //同步
                cacheSyncProcessor.sync(eventType, args);
                logger.debug("FrameworkLocalCache的{}操作同步事件,操作同步完毕........", eventType);
            }
        }
        catch(Exception e)
        {
            // Only the message is logged, so the stack trace of a failed sync is lost.
            logger.error("FrameworkLocalCache的{}操作同步处理失败：{}", eventType, e.getMessage());
        }
    }

}
