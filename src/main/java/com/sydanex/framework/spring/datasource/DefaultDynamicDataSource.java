/*
 * Routes connections by the current thread's data source mark; with no mark, the routing parent
 * falls back to its default source.
 */
package com.sydanex.framework.spring.datasource;

/**
 * <p>spring默认动态数据源类</p>
 */
public class DefaultDynamicDataSource extends AbstractDynamicDataSource {

    /**
     * {@inheritDoc}
     * @see AbstractRoutingDataSource#determineCurrentLookupKey()
     */
    @Override
    protected Object determineCurrentLookupKey() {
        return DynamicDataSourceContextHolder.getDataSourceMark();
    }

}
