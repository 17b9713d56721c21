/*
 * Builds the single shared DataSourceManager and registers the system default data source with it.
 * It tries a bean named dataSourceManager, then a bean of type DataSourceManager, and falls back
 * to DefaultDataSourceManager if neither gives a manager. For an AbstractDataSourceManager, it
 * then records the default DataSource with a DataSourceObj describing it and runs loadDataSource.
 * Both static methods lock on the class, so concurrent callers share one instance.
 */
package com.sydanex.framework.core.db;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;

import javax.sql.DataSource;

/**
 * 数据源管理器工厂，框架内部使用，框架动态初始化数据源管理器
 * 
 * 数据源管理器初始化顺序： 1.查找名字为dataSourceManager的Bean
 * 2.查找类实现了DataSourceManager接口的Bean 3.如果都没获取到，则使用框架内置的实现
 * DefaultDataSourceManager
 */
public final class DataSourceManagerFactory {
    private static Logger logger = LoggerFactory.getLogger(DataSourceManagerFactory.class);
    private static DataSourceManager dataSourceManager;

    public static synchronized void init(ServiceFactory factory) {
        // Later calls keep the first manager and ignore the factory passed in.
        if (dataSourceManager != null) {
            return;
        }
        Object obj = null;
        try {
            obj = factory.getServiceByName("dataSourceManager");
        } catch (Exception e) {
            logger.info("未找到名字为dataSourceManager的数据源管理器service Bean，继续尝试查找实现了DataSourceManager接口的service Bean");
        }
        if (obj == null) {
            try {
                obj = factory.getServiceByClass(DataSourceManager.class);
            } catch (Exception e) {
                logger.info("未找到实现了DataSourceManager接口的service Bean");
            }
        }
        // A bean that is found but does not implement DataSourceManager is dropped in favour of
        // the built-in default.
        if (obj != null && (obj instanceof DataSourceManager)) {
            dataSourceManager = (DataSourceManager) obj;
        } else {
            dataSourceManager = new DefaultDataSourceManager();
            logger.info("启用默认的数据源管理器:" + DefaultDataSourceManager.class.getSimpleName());
        }
        // 将系统默认数据源加载到数据源管理器中
        if (dataSourceManager instanceof AbstractDataSourceManager) {
            AbstractDataSourceManager manager = (AbstractDataSourceManager) dataSourceManager;
            try {
                DataSource defaultDataSource = (DataSource) factory.getServiceByName(AbstractDataSourceManager.DEFAULT_DATASOURCE_BEAN_NAME);
                DataSourceObj infoObj = new DataSourceObj();
                // Type code from the jdbc.driver property: the Oracle driver gives 2, the
                // PostgreSQL driver gives 3, and any other value or none stays 1.
                String dbType = "1";
                if ("oracle.jdbc.driver.OracleDriver".equals(PropertiesManager.getProp("jdbc.driver"))) {
                    dbType = "2";
                } else if ("org.postgresql.Driver".equals(PropertiesManager.getProp("jdbc.driver"))) {
                    dbType = "3";
                }
                // Only type 1 gets a database name, taken from jdbc.dbName or else set to jdone.
                if ("1".equals(dbType)) {
                    String dbName = PropertiesManager.getProp("jdbc.dbName");
                    if (StringUtils.isEmpty(dbName)) {
                        dbName = "jdone";
                    }
                    infoObj.setDbName(dbName);
                }
                infoObj.setDbType(dbType);
                infoObj.setSourceName("系统默认数据源");
                // The default is set before loadDataSource so the subclass can see it. If fetching
                // or casting the dataSource bean fails, neither step runs and only an info log is
                // left.
                manager.setDefault(infoObj, defaultDataSource);
                // 执行数据源管理器初始化阶段
                manager.loadDataSource();
            } catch (Exception e) {
                logger.info("获取默认DataSource异常:" + e.getMessage());
            }
        }
    }

    public static synchronized DataSourceManager getDataSourceManager() {
        if (dataSourceManager == null) {
            init(ServiceContext.getServiceFactory());
        }
        return dataSourceManager;
    }
}
