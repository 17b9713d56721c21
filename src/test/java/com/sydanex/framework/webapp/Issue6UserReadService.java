package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.service.ZdkBaseService;

import org.springframework.stereotype.Service;

/**
 * An application's read-only service over issue6_user.
 */
@Service
public class Issue6UserReadService extends ZdkBaseService<Issue6UserReadDao, Issue6User> {
}
