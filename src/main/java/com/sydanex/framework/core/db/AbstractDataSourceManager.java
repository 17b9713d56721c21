/*
 * Base registry of data sources keyed by each source's mark, plus a separate default that is not
 * kept in the keyed maps. Two concurrent maps hold the DataSource and its info object under the
 * same key, and addDataSource and removeDataSource keep them in step. The factory sets the default
 * first and then calls loadDataSource, so a subclass can read getDefault while registering the
 * others.
 */
package com.sydanex.framework.core.db;

import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.PropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.sql.DataSource;

/**
 * 抽象的数据源管理器，框架提供扩展点，用户可实现此类自定义自己的数据源的获取途径
 */
public abstract class AbstractDataSourceManager implements DataSourceManager {

    /**
     * Bean name the factory looks up to get the default data source.
     */
    static final String DEFAULT_DATASOURCE_BEAN_NAME = "dataSource";

    private DataSource defaultDataSource;
    private DataSourceObj defaultDataSourceObj;

    private final ConcurrentMap<String, DataSource> dataSourceMap = new ConcurrentHashMap<String, DataSource>(0);
    private final ConcurrentMap<String, DataSourceObj> dataSourcesInfoMap = new ConcurrentHashMap<String, DataSourceObj>(0);

    @Override
    public final DataSource getDefault() {
        return defaultDataSource;
    }

    /**
     * Package-private, so only code in this package, such as the factory, can set the default.
     */
    void setDefault(DataSourceObj obj, DataSource dataSource) {
        this.defaultDataSourceObj = obj;
        this.defaultDataSource = dataSource;
    }

    public final DataSourceObj getDefaultDataSourceObj() {
        return defaultDataSourceObj;
    }

    public final void addDataSource(DataSourceObj obj, DataSource dataSource) {
        if (obj == null || StringUtils.isEmpty(obj.getSourceMark())) {
            return;
        }
        // A null dataSource makes ConcurrentHashMap throw NullPointerException here, before either
        // map changes. A repeated mark replaces both entries.
        dataSourceMap.put(obj.getSourceMark(), dataSource);
        dataSourcesInfoMap.put(obj.getSourceMark(), obj);
    }

    public final void removeDataSource(String sourceMark) {
        if (StringUtils.isEmpty(sourceMark)) {
            return;
        }
        dataSourceMap.remove(sourceMark);
        dataSourcesInfoMap.remove(sourceMark);
    }

    public final List<DataSourceObj> getDataSourceInfos() {
        List<DataSourceObj> result = new ArrayList<DataSourceObj>(0);
        for (Map.Entry<String, DataSourceObj> entry : dataSourcesInfoMap.entrySet()) {
            try {
                // Each entry is passed through PropertyUtil.cloneObject. Any entry it throws on is
                // silently left out, and the list follows the map's iteration order.
                result.add((DataSourceObj) PropertyUtil.cloneObject(entry.getValue()));
            } catch (Exception e) {
            }
        }
        return result;
    }

    public final DataSourceObj getDataSourceObj(String sourceMark) {
        if (StringUtils.isEmpty(sourceMark)) {
            return null;
        }
        // Returns the stored info object itself, without passing it through cloneObject as
        // getDataSourceInfos does.
        return dataSourcesInfoMap.get(sourceMark);
    }

    @Override
    public DataSource getDataSource(String sourceMark) {
        if (StringUtils.isEmpty(sourceMark)) {
            return null;
        }
        return dataSourceMap.get(sourceMark);
    }

    public abstract void loadDataSource();

}
