package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.service.ZdkBaseService;
import com.sydanex.framework.spring.datasource.annotation.UseDynamicDataSource;

import org.springframework.stereotype.Service;

/**
 * An application's read-only service whose every method runs on the second data source.
 */
@Service
@UseDynamicDataSource(Issue6DataSourceManager.SECOND)
public class Issue6SecondReadService extends ZdkBaseService<Issue6UserReadDao, Issue6User> {
}
