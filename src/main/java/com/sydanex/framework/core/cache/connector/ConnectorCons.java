/*
 * String constants shared by the connector code for marks, cache types and connection object
 * types; DEFAULT_CONNECTOR_NAME equals CacheConnectorManager's constant, cache types are
 * lowercase, connection object types are capitalised.
 */
package com.sydanex.framework.core.cache.connector;

public class ConnectorCons {

    public static final String DEFAULT_CONNECTOR_NAME = "default-cache-connector";
    public static final String DEFAULT_CONNECTOR_CACHE_TYPE = "map";

    public static final String CONNECTOR_CACHE_TYPE_MAP = "map";
    public static final String CONNECTOR_CACHE_TYPE_REDIS = "redis";

    public static final String CONNOBJ_TYPE_MAP = "Map";
    public static final String CONNOBJ_TYPE_REDIS_REDISTEMPLATE = "RedisTemplate";
    public static final String CONNOBJ_TYPE_REDIS_JREDISPOOL = "JredisPool";

}
