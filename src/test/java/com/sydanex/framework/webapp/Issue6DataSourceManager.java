package com.sydanex.framework.webapp;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.db.AbstractDataSourceManager;
import com.sydanex.framework.core.db.DataSourceObj;
import com.zaxxer.hikari.HikariDataSource;

import org.springframework.stereotype.Component;

/**
 * An application's data source manager: besides the default source, a second PostgreSQL database
 * (issue6_second, next to the one jdbc.url names), marked issue6second.
 */
@Component("dataSourceManager")
public class Issue6DataSourceManager extends AbstractDataSourceManager {

	public static final String SECOND = "issue6second";

	@Override
	public void loadDataSource() {
		String url = PropertiesManager.getProp("jdbc.url");
		HikariDataSource second = new HikariDataSource();
		second.setJdbcUrl(url.substring(0, url.lastIndexOf('/') + 1) + "issue6_second");
		second.setUsername(PropertiesManager.getProp("jdbc.username"));
		DataSourceObj obj = new DataSourceObj();
		obj.setSourceMark(SECOND);
		obj.setSourceName("issue6 second");
		obj.setDbType("3");
		addDataSource(obj, second);
	}
}
