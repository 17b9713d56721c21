package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.dao.IZdkBaseDao;

import org.apache.ibatis.annotations.Mapper;

/**
 * An application's read-only DAO over sample_user.
 */
@Mapper
public interface SampleUserReadDao extends IZdkBaseDao<SampleUser> {
}
