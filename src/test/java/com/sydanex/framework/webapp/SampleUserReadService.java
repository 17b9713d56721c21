package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.service.ZdkBaseService;

import org.springframework.stereotype.Service;

/**
 * An application's read-only service over sample_user.
 */
@Service
public class SampleUserReadService extends ZdkBaseService<SampleUserReadDao, SampleUser> {
}
