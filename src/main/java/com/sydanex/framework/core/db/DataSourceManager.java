/*
 * Contract for getting the default data source, or one by its mark.
 */
package com.sydanex.framework.core.db;

import javax.sql.DataSource;

/**
 * 数据源管理器，框架提供的扩展点，用户可实现此接口自定义数据源的获取途径
 */
public interface DataSourceManager {

    public DataSource getDefault();

    public DataSource getDataSource(String sourceMark);

}
