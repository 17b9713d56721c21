package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.dao.IZdkBaseDao;

import org.apache.ibatis.annotations.Mapper;

/**
 * An application's read-only DAO over issue6_user.
 */
@Mapper
public interface Issue6UserReadDao extends IZdkBaseDao<Issue6User> {
}
