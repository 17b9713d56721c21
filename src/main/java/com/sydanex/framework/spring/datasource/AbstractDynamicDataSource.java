/*
 * Routing data source whose target map and default data source come from the ordinary setters or,
 * when those were left unset, from a data source manager. The overridden setters only store values
 * locally. afterPropertiesSet fills any gaps, hands the result to the routing parent and then runs
 * the parent's own initialization, so lookup keys are the manager's source marks. Subclasses
 * supply the current lookup key.
 */
package com.sydanex.framework.spring.datasource;

import com.sydanex.framework.core.db.AbstractDataSourceManager;
import com.sydanex.framework.core.db.DataSourceManagerFactory;
import com.sydanex.framework.core.db.DataSourceObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * <p>spring动态数据源实现类</p>
 */
public abstract class AbstractDynamicDataSource extends AbstractRoutingDataSource{

    /**
     * 数据源管理器
     */
    private AbstractDataSourceManager dataSourceManager;
    /** 目标数据源对象集合 */
    private Map<Object, Object> targetDataSources;
    /** 默认的数据源对象 */
    private Object defaultTargetDataSource;

    public void setDataSourceManager(AbstractDataSourceManager dataSourceManager) {
        this.dataSourceManager = dataSourceManager;
    }

    @Override
    public void setTargetDataSources(Map<Object, Object> targetDataSources) {
        // Held here instead of passed on, so afterPropertiesSet can choose between this map and
        // the manager's data sources.
        this.targetDataSources = targetDataSources;
    }

    @Override
    public void setDefaultTargetDataSource(Object defaultTargetDataSource) {
        this.defaultTargetDataSource = defaultTargetDataSource;
    }

    @Override
    public void afterPropertiesSet() {
        //在父类afterPropertiesSet方法执行之前，在属性加载完毕后重新获取并设置目标数据源集合和默认数据源
        super.setTargetDataSources(getTargetDataSources());
        // Both values must reach the parent before its afterPropertiesSet resolves them. The
        // parent requires a non-null target map, so initialization fails if there is neither a
        // configured map nor any usable manager source.
        super.setDefaultTargetDataSource(getDefaultTargetDataSource());
        super.afterPropertiesSet();
    }

    /**
     * 获取目标数据源集合
     * @return 目标数据源集合
     */
    private Map<Object,Object> getTargetDataSources(){
        // A configured map is used as is; the manager is consulted only when none was set.
        if(targetDataSources == null) {
            if(dataSourceManager == null) {
                // The manager is fetched from the factory once and kept in the field, so the
                // default-source lookup reuses it.
                dataSourceManager = (AbstractDataSourceManager) DataSourceManagerFactory.getDataSourceManager();
            }
            if(dataSourceManager != null) {
                List<DataSourceObj> infoList=dataSourceManager.getDataSourceInfos();
                if(infoList!=null && infoList.size()>0) {
                    DataSource dataSource=null;
                    for(DataSourceObj dataSourceObj : infoList) {
                        String sourceMark=dataSourceObj.getSourceMark();
                        dataSource = dataSourceManager.getDataSource(sourceMark);
                        // Sources the manager cannot supply are skipped: with marks "a" and "b"
                        // where "b" yields null, the map is {a}, and if none yields a source the
                        // map stays null.
                        if(dataSource != null) {
                            if(targetDataSources==null) {
                                targetDataSources=new HashMap<Object, Object>(0);
                            }
                            targetDataSources.put(sourceMark, dataSource);
                        }
                    }
                }
            }
        }
        return targetDataSources;
    }

    /**
     * 获取默认数据源对象
     * @return 默认数据源对象
     */
    private Object getDefaultTargetDataSource(){
        if(defaultTargetDataSource == null) {
            if(dataSourceManager == null) {
                dataSourceManager = (AbstractDataSourceManager) DataSourceManagerFactory.getDataSourceManager();
            }
            if(dataSourceManager != null) {
                defaultTargetDataSource = dataSourceManager.getDefault();
            }
        }
        return defaultTargetDataSource;
    }
}
