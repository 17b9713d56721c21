/*
 * Resolves the cache connection object for a connector by fetching a bean from the service
 * context, by the name held in the connector info's connection mark.
 */
package com.sydanex.framework.spring.cache.redis.connection;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.cache.connector.AbstractCacheConnector;
import com.sydanex.framework.core.cache.connector.CacheConnectorInfoObj;
import com.sydanex.framework.core.utils.StringUtils;

/**
 * <p>spring redis 模板类型的缓存连接器</p>
 */
public class RedisTemplateCacheConnector extends AbstractCacheConnector {

    @Override
    public Object buildConnectionObj(CacheConnectorInfoObj cacheConnectorInfoObj) {
        String connBeanName=cacheConnectorInfoObj.getConnObjMark();
        // A null or empty mark falls back to the bean named "redisTemplate".
        if(StringUtils.isEmpty(connBeanName)) {
            connBeanName="redisTemplate";
        }
        return ServiceContext.getServiceByName(connBeanName);
    }

}
