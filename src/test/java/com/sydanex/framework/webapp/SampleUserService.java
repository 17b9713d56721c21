package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.service.BaseService;
import com.sydanex.framework.spring.datasource.annotation.UseDynamicDataSource;

import org.springframework.stereotype.Service;

/**
 * An application's service over sample_user, with two methods that run on the second data source.
 */
@Service
public class SampleUserService extends BaseService<SampleUserDao, SampleUser> {

	/**
	 * Only this method switches to the second source; the rest of the service stays on the default
	 * one.
	 */
	@UseDynamicDataSource(SampleDataSourceManager.SECOND)
	public String currentDatabaseOfSecond() {
		return baseDao.currentDatabase();
	}

	/**
	 * Throws with the database name, so a test can see which source the failing call ran on.
	 */
	@UseDynamicDataSource(SampleDataSourceManager.SECOND)
	public String failOnSecond() {
		throw new IllegalStateException(baseDao.currentDatabase());
	}
}
