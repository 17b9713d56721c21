package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.dao.IBaseDao;
import com.sydanex.framework.orm.mybatis.data.query.RuleGroup;
import com.sydanex.framework.orm.mybatis.data.set.MybatisPageDataResultSet;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * An application's DAO over issue6_user.
 */
@Mapper
public interface Issue6UserDao extends IBaseDao<Issue6User> {

	MybatisPageDataResultSet<Issue6User> selectAll(@Param("pageNo") int pageNo, @Param("pageSize") int pageSize,
			@Param("param") Object param, @Param("orderBy") String orderBy, @Param("queryWhere") RuleGroup queryWhere);

	/** ranked by age; its total comes from selectRanked_count */
	MybatisPageDataResultSet<Issue6User> selectRanked(@Param("pageNo") int pageNo, @Param("pageSize") int pageSize,
			@Param("param") Object param);

	String currentDatabase();
}
