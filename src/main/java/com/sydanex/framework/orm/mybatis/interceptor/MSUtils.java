/*
 * Builds a row-counting statement from an existing MyBatis MappedStatement. The copy keeps the
 * original's SQL source, configuration, parameter map, cache and execution settings, but its id is
 * suffixed with _count and it has one Integer result map.
 */
package com.sydanex.framework.orm.mybatis.interceptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;

public class MSUtils {
	
	/**
	 * 分页查询总数的MappedStatement的id后缀，与PaginationInterceptor查找的"_count"一致
	 */
	private static final String COUNT_SUFFIX = "_count";
	
	/**
	 * 复制ms生成查询总数用的MappedStatement：id为原id加"_count"，结果映射为Integer。
	 * 新的MappedStatement不注册到Configuration中，实际执行的sql由调用者通过BoundSql传入
	 * @param ms
	 * @return
	 */
	public static MappedStatement newCountMappedStatement(MappedStatement ms) {
		String countId = ms.getId() + COUNT_SUFFIX;
		MappedStatement.Builder builder = new MappedStatement.Builder(ms.getConfiguration(), countId, ms.getSqlSource(), ms.getSqlCommandType());
		builder.resource(ms.getResource());
		builder.fetchSize(ms.getFetchSize());
		builder.statementType(ms.getStatementType());
		builder.keyGenerator(ms.getKeyGenerator());
		// The statement keeps key properties as an array, but the builder takes one
		// comma-separated string, so {"id","code"} becomes "id,code"; a null or empty array leaves
		// the builder's default.
		if (ms.getKeyProperties() != null && ms.getKeyProperties().length > 0) {
			builder.keyProperty(String.join(",", ms.getKeyProperties()));
		}
		builder.timeout(ms.getTimeout());
		builder.parameterMap(ms.getParameterMap());
		builder.databaseId(ms.getDatabaseId());
		builder.lang(ms.getLang());
		builder.resultSetType(ms.getResultSetType());
		
		//总数查询只返回一列，映射为Integer
		List<ResultMap> resultMaps = new ArrayList<ResultMap>(1);
		// A result map with no mappings and the type Integer lets MyBatis map the single column of
		// the count row to an Integer; it reuses countId as its id.
		ResultMap resultMap = new ResultMap.Builder(ms.getConfiguration(), countId, Integer.class, new ArrayList<ResultMapping>(0)).build();
		resultMaps.add(resultMap);
		builder.resultMaps(resultMaps);
		
		builder.cache(ms.getCache());
		builder.flushCacheRequired(ms.isFlushCacheRequired());
		builder.useCache(ms.isUseCache());
		return builder.build();
	}
}
