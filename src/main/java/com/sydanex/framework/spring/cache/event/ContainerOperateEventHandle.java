/*
 * Replays put, remove and clear operations received as framework events onto the distributed cache
 * container manager. The first transported argument names the cache, and the remaining arguments
 * are forwarded unchanged to sync together with the event type.
 */
package com.sydanex.framework.spring.cache.event;

import com.sydanex.framework.core.cache.container.CacheContainerManager;
import com.sydanex.framework.core.cache.container.CacheContainerManagerFactory;
import com.sydanex.framework.core.cache.container.DistributedCacheContainerManager;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.spring.event.EventHandle;
import com.sydanex.framework.spring.event.EventHandleMark;
import com.sydanex.framework.spring.event.FrameworkEvent;

import org.springframework.stereotype.Component;

/**
 * 缓存容器中的变更事件同步处理
 */
@Component
@EventHandleMark(events = {"CONTAINER_OPERATE_CMD_PUT", "CONTAINER_OPERATE_CMD_REMOVE", "CONTAINER_OPERATE_CMD_CLEAR"})
public class ContainerOperateEventHandle implements EventHandle {
    private static Logger logger = LoggerFactory.getLogger(ContainerOperateEventHandle.class);

    @Override
    public void done(FrameworkEvent event) {
        String eventType = event.getType();

        CacheContainerManager manager = CacheContainerManagerFactory.getCacheContainerManager();
        // Only a distributed manager can sync, so under any other manager the event is dropped.
        if(!(manager instanceof DistributedCacheContainerManager))
            return;

        Object[] args = event.getTranArgs();
        // Needs at least the cache name; an empty argument array is ignored.
        if(args.length < 1)
            return;

        DistributedCacheContainerManager distributedManager = (DistributedCacheContainerManager)manager;

        String cacheName = (String) args[0];
        // Strips the cache name: args [name, k, v] become targetArgs [k, v].
        Object[] targetArgs = new Object[args.length - 1];
        for(int i=1;i<args.length;i++)
            targetArgs[i-1] = args[i];

        logger.info("接收到缓存容器{}的{}操作同步事件,开始进行操作同步........", cacheName, eventType);
        distributedManager.sync(cacheName, eventType, targetArgs);
    }
}
