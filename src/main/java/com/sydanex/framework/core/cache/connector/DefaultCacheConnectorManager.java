/*
 * Concrete form of AbstractCacheConnectorManager that adds no behaviour of its own.
 */
package com.sydanex.framework.core.cache.connector;

public class DefaultCacheConnectorManager extends AbstractCacheConnectorManager{

}
