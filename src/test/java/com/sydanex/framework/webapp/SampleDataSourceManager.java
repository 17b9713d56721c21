package com.sydanex.framework.webapp;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.db.AbstractDataSourceManager;
import com.sydanex.framework.core.db.DataSourceObj;
import com.zaxxer.hikari.HikariDataSource;

import org.springframework.stereotype.Component;

/**
 * An application's data source manager: besides the default source, a second PostgreSQL database
 * (sample_second, next to the one jdbc.url names), marked samplesecond.
 */
@Component("dataSourceManager")
public class SampleDataSourceManager extends AbstractDataSourceManager {

	public static final String SECOND = "samplesecond";

	@Override
	public void loadDataSource() {
		String url = PropertiesManager.getProp("jdbc.url");
		HikariDataSource second = new HikariDataSource();
		second.setJdbcUrl(url.substring(0, url.lastIndexOf('/') + 1) + "sample_second");
		second.setUsername(PropertiesManager.getProp("jdbc.username"));
		DataSourceObj obj = new DataSourceObj();
		obj.setSourceMark(SECOND);
		obj.setSourceName("sample second");
		obj.setDbType("3");
		addDataSource(obj, second);
	}
}
