package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.service.BaseService;
import com.sydanex.framework.spring.datasource.annotation.UseDynamicDataSource;

import org.springframework.stereotype.Service;

/**
 * An application's service over issue6_user, with two methods that run on the second data source.
 */
@Service
public class Issue6UserService extends BaseService<Issue6UserDao, Issue6User> {

	@UseDynamicDataSource(Issue6DataSourceManager.SECOND)
	public String currentDatabaseOfSecond() {
		return baseDao.currentDatabase();
	}

	@UseDynamicDataSource(Issue6DataSourceManager.SECOND)
	public String failOnSecond() {
		throw new IllegalStateException(baseDao.currentDatabase());
	}
}
