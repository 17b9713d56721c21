package com.sydanex.framework.webapp;

import com.sydanex.framework.orm.mybatis.dao.IBaseDao;
import com.sydanex.framework.orm.mybatis.data.query.RuleGroup;
import com.sydanex.framework.orm.mybatis.data.set.MybatisPageDataResultSet;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * An application's DAO over sample_user.
 */
@Mapper
public interface SampleUserDao extends IBaseDao<SampleUser> {

	MybatisPageDataResultSet<SampleUser> selectAll(@Param("pageNo") int pageNo, @Param("pageSize") int pageSize,
			@Param("param") Object param, @Param("orderBy") String orderBy, @Param("queryWhere") RuleGroup queryWhere);

	/** ranked by age; its total comes from selectRanked_count */
	MybatisPageDataResultSet<SampleUser> selectRanked(@Param("pageNo") int pageNo, @Param("pageSize") int pageSize,
			@Param("param") Object param);

	/** the given ids (foreach) ranked by age in a subquery; its count is made from it */
	MybatisPageDataResultSet<Map<String, Object>> selectRankedIn(@Param("pageNo") int pageNo, @Param("pageSize") int pageSize,
			@Param("param") Object param, @Param("orderBy") String orderBy, @Param("queryWhere") RuleGroup queryWhere);

	/**
	 * The database the call runs on, which SampleUserService uses to show which source served it.
	 */
	String currentDatabase();
}
