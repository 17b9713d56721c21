package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.dao.IBaseDao;
import com.sydanex.framework.orm.mybatis.data.query.RuleGroup;
import com.sydanex.framework.orm.mybatis.data.set.MybatisPageDataResultSet;

import java.util.Map;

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

	/** the given ids (foreach) ranked by age in a subquery; its count is made from it */
	MybatisPageDataResultSet<Map<String, Object>> selectRankedIn(@Param("pageNo") int pageNo, @Param("pageSize") int pageSize,
			@Param("param") Object param, @Param("orderBy") String orderBy, @Param("queryWhere") RuleGroup queryWhere);

	String currentDatabase();
}
