/*
 * Manager whose load step adds nothing beyond the default and explicit additions.
 */
package com.sydanex.framework.core.db;

/**
 * 默认的空实现
 */
public class DefaultDataSourceManager extends AbstractDataSourceManager {

    @Override
    public void loadDataSource() {
    }

}
