/*
 * Plain holder for one data source's descriptive fields, with no checks in its setters.
 */
package com.sydanex.framework.core.db;

/**
 * 数据源信息实体类
 */
public final class DataSourceObj {

    private String sourceName;

    /**
     * Key under which AbstractDataSourceManager stores and finds this source. A null or empty mark
     * makes addDataSource skip it.
     */
    private String sourceMark;

    private String sourceDesc;

    /**
     * For the default source, the factory sets this to 1, 2 or 3 from the JDBC driver class.
     */
    private String dbType;
    
    private String dbName;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceMark() {
        return sourceMark;
    }

    public void setSourceMark(String sourceMark) {
        this.sourceMark = sourceMark;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }
    
}
