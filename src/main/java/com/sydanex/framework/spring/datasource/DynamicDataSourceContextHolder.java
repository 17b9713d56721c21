/*
 * Keeps the selected data source mark per thread, so routing can read it without passing it
 * through calls. Every set and get is logged at info level.
 */
package com.sydanex.framework.spring.datasource;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

/**
 * <p>动态数据源上下文类</p>
 */
public class DynamicDataSourceContextHolder {

    private static final Logger logger = LoggerFactory.getLogger(DynamicDataSourceContextHolder.class);
    private static final ThreadLocal<String> dataSourceHolder = new ThreadLocal<String>();

    public static void setDataSourceMark(String dataSource) {
        logger.info("当前dynamic数据源选中的数据源标识为{}",dataSource);
        dataSourceHolder.set(dataSource);
    }

    public static String getDataSourceMark() {
        logger.info("当前从dynamic数据源选中的数据源标识为{}",dataSourceHolder.get());
        return dataSourceHolder.get();
    }

    public static void reset() {
        // Removes the thread's entry so a pooled thread does not carry a mark into later work.
        dataSourceHolder.remove();
    }
}
