package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.service.ZdkBaseService;
import com.sydanex.framework.spring.datasource.annotation.UseDynamicDataSource;

import org.springframework.stereotype.Service;

/**
 * An application's read-only service whose every method runs on the second data source.
 */
@Service
@UseDynamicDataSource(SampleDataSourceManager.SECOND)
public class SampleSecondReadService extends ZdkBaseService<SampleUserReadDao, SampleUser> {
}
