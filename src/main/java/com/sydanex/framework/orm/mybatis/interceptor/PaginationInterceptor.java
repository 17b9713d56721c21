/*
 * Intercepts MyBatis Executor.query calls and adds paging, ordering and dynamic where rules,
 * driven by named entries in a ParamMap parameter. With pageNo and pageSize present, the result
 * becomes a MybatisPageDataResultSet: a count query fills the total, then the page query runs with
 * order by and limit appended. A RuleGroup under queryWhere is rendered to SQL whose values are
 * bound as extra __rule_i parameters and spliced into the outermost where. Property names in rules
 * and in orderBy are mapped to columns through the statement's result maps, and every keyword
 * search uses getTopLevelSql so only the outer query is touched. setProperties must run before
 * intercept, since it prepares the reflective field and the dialect.
 */
package com.sydanex.framework.orm.mybatis.interceptor;

import com.sydanex.framework.core.data.set.IPageDataResultSet;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.orm.mybatis.data.query.RuleGroup;
import com.sydanex.framework.orm.mybatis.data.query.RuleGroupBuilder;
import com.sydanex.framework.orm.mybatis.data.set.MybatisPageDataResultSet;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.ObjectTypeHandler;
import org.apache.ibatis.type.TypeHandler;

@Intercepts({
	@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class }),
	@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class }) 
})
public class PaginationInterceptor implements Interceptor {
	// Dialect name from the plugin property "type": "postgresql" selects limit/offset paging and
	// JdbcType.OTHER for rule values; any other value, null included, selects the two-number limit
	// form and VARCHAR.
	private String type;
	// Handle to BoundSql's private additionalParameters map; it is read so that foreach/bind
	// values survive when a new BoundSql is built.
	private Field additionalParametersField;
	private Logger logger  =  LoggerFactory.getLogger(PaginationInterceptor.class);
	/**
	 * 查询条件值的参数类型：jdbcType为OTHER时(postgresql)不指定类型传入，由数据库按字段类型转换
	 */
	private static final TypeHandler<Object> RULE_VALUE_HANDLER = new ObjectTypeHandler() {
		// jdbcType is never null here, because every rule mapping built in intercept sets it
		// explicitly.
		public void setNonNullParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
			ps.setObject(i, parameter, jdbcType.TYPE_CODE);
		}
	};
	/**
	 * 最外层where条件之后的子句
	 */
	private static final Pattern WHERE_END = Pattern.compile("\\b(group\\s+by|having|order\\s+by|limit)\\b");
	/**
	 * 排序：逗号分隔的属性名或字段名，可带asc/desc
	 */
	private static final String ORDER_BY = "(?i)\\s*[\\w.]+(\\s+(asc|desc))?\\s*(,\\s*[\\w.]+(\\s+(asc|desc))?\\s*)*";

	// The four-argument and six-argument query signatures both arrive here; args.length tells them
	// apart, and the returned list replaces the executor's own result.
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public Object intercept(Invocation invocation) throws Throwable {
		List resultList = null;
		// start is reset just before each executed query, so the logged time covers the queries;
		// if an exception comes earlier, it is measured from here.
		long start = System.currentTimeMillis();
		long end = 0;
		try {
			Object[] args = invocation.getArgs(); 
			MappedStatement ms = (MappedStatement) args[0];
			String sqlId = ms.getId();
			Object parameter = args[1];
			RowBounds rowBounds = (RowBounds) args[2];
			ResultHandler resultHandler = (ResultHandler) args[3];
			Executor executor = (Executor) invocation.getTarget();
			boolean isPageData = false;
			boolean isNeedPage = false;
			String orderBy = null;
			String queryWhere="";
			RuleGroup queryWhereGroup = null;
			List<String> queryValues = new ArrayList<String>();
			int pageNo = 0;
			int pageSize = 0;
			// Only a ParamMap (several named mapper arguments) can carry the paging, ordering and
			// rule keys; any other parameter passes straight through.
			if (parameter instanceof MapperMethod.ParamMap) {
				MapperMethod.ParamMap map = (MapperMethod.ParamMap) parameter;
				if (map.containsKey("pageNo") && map.containsKey("pageSize")) {
					pageNo = (Integer) map.get("pageNo");
					pageSize = (Integer) map.get("pageSize");
					isPageData = true;
					// The result is wrapped even when pageNo or pageSize is 0; for example
					// pageNo=0 gives isPageData true but isNeedPage false, so the whole list
					// becomes the data with no total.
					resultList = new MybatisPageDataResultSet();
				}
				if (map.containsKey("orderBy")) {
					orderBy = (String) map.get("orderBy");
					if(StringUtils.isNotEmpty(orderBy)){
						// replaceOrderBy throws IllegalArgumentException for any text outside the
						// allowed column-list syntax.
						orderBy = replaceOrderBy(orderBy,ms);
					}
				}
				if (map.containsKey("param")) {
					// From here on, the "param" entry stands in for the whole map when SQL is
					// bound, cache keys are made and queries run.
					parameter = map.get("param");
				}
				if (map.containsKey("queryWhere")) {
					queryWhereGroup = (RuleGroup) map.get("queryWhere");
				}
				if (pageNo > 0 && pageSize > 0) {
					isNeedPage = true;
				}
			}
			BoundSql boundSql = null;
			CacheKey cacheKey = null;
			// The four-argument form must build the BoundSql and cache key itself; the
			// six-argument form receives them from the caller.
			if (args.length == 4) {
				boundSql = ms.getBoundSql(parameter);
				cacheKey = executor.createCacheKey(ms, parameter, rowBounds,
						boundSql);
			} else {
				cacheKey = (CacheKey) args[4];
				boundSql = (BoundSql) args[5];
			}
			if (queryWhereGroup != null) {
				// getRuleSql fills queryValues, and each value gets one mapping below, so the rule
				// SQL must hold one placeholder per value in the same order.
				queryWhere = RuleGroupBuilder.getRuleSql(queryWhereGroup, queryValues);
			}
			//查询条件的值作为参数，连同原有的附加参数(foreach、bind等)传入新的BoundSql
			List<ParameterMapping> parameterMappings = new ArrayList<ParameterMapping>(boundSql.getParameterMappings());
			List<ParameterMapping> queryMappings = new ArrayList<ParameterMapping>();
			// Copied so that adding rule values leaves the original BoundSql's map unchanged.
			Map<String, Object> additionalParameters = new HashMap<String, Object>((Map<String, Object>) additionalParametersField.get(boundSql));
			for (int i = 0; i < queryValues.size(); i++) {
				queryMappings.add(new ParameterMapping.Builder(ms.getConfiguration(), "__rule_" + i, RULE_VALUE_HANDLER)
						.jdbcType("postgresql".equals(type) ? JdbcType.OTHER : JdbcType.VARCHAR).build());
				additionalParameters.put("__rule_" + i, queryValues.get(i));
			}
			if (isNeedPage) {
				((IPageDataResultSet) resultList).setCurrentPage(pageNo);
				((IPageDataResultSet) resultList).setPageSize(pageSize);
				String sql = boundSql.getSql();
				//判断是否需要与查询条件合并
				if(StringUtils.isNotEmpty(queryWhere)){
					// joinQueryWhere also inserts the rule mappings into parameterMappings, and
					// replacePropertys then maps property names to columns across the joined SQL.
					sql = joinQueryWhere(sql, queryWhere, parameterMappings, queryMappings);
					//替换属性名
					sql = replacePropertys(sql, ms);
				}
				String countSqlid = sqlId + "_count";
				MappedStatement countMs = null;
				BoundSql countBoundSql = null;
				boolean hasSqlId = ms.getConfiguration().hasStatement(countSqlid);
				if(!hasSqlId){
					// The generated count wraps the joined SQL, with its outer order by removed.
					String countSql = getCountSql(sql);
					countMs = MSUtils.newCountMappedStatement(ms);
					countBoundSql = new BoundSql(countMs.getConfiguration(),
							countSql, parameterMappings, parameter);
					// set any additional parameters
					for (String key : additionalParameters.keySet()) {
						countBoundSql.setAdditionalParameter(key,
								additionalParameters.get(key));
					}
				}else{
					countMs = ms.getConfiguration().getMappedStatement(countSqlid);
					countBoundSql = countMs.getBoundSql(parameter);
				}
				CacheKey countKey = executor.createCacheKey(countMs,
						parameter, RowBounds.DEFAULT, countBoundSql);
				
				start = System.currentTimeMillis();
				List countResultList = executor.query(countMs, parameter,
						RowBounds.DEFAULT, resultHandler, countKey,
						countBoundSql);
				// The count statement's first row must be an Integer, or the cast throws.
				Integer count = (Integer) countResultList.get(0);
				((IPageDataResultSet) resultList).setTotal(count.intValue());
				// Ordering is added only after counting, so the count query never carries it.
				sql = getOrderBySql(sql,orderBy);
				// For example pageNo=3, pageSize=10 gives " limit 10 offset 20" for postgresql and
				// " limit 20 , 10" otherwise.
				String pageSql = getPageSql(sql, pageNo, pageSize);
				BoundSql pageBoundSql = new BoundSql(ms.getConfiguration(),
						pageSql, parameterMappings, parameter);
				additionalParameters.forEach(pageBoundSql::setAdditionalParameter);
				//缓存键按实际执行的sql(页码、排序、条件)生成
				cacheKey = executor.createCacheKey(ms, parameter, rowBounds, pageBoundSql);
				List pageData = executor.query(ms, parameter, rowBounds,
						resultHandler, cacheKey, pageBoundSql);
				((IPageDataResultSet) resultList).setData(pageData);
			} else {
				String sql = boundSql.getSql();
				//判断是否需要与查询条件合并
				if(StringUtils.isNotEmpty(queryWhere)){
					sql = joinQueryWhere(sql, queryWhere, parameterMappings, queryMappings);
					//替换属性名
					sql = replacePropertys(sql, ms);
				}
				if(StringUtils.isNotEmpty(orderBy)){
					sql = getOrderBySql(sql,orderBy);
					boundSql = new BoundSql(ms.getConfiguration(),sql, parameterMappings, parameter);
				} else{
					boundSql = new BoundSql(ms.getConfiguration(),sql, parameterMappings, parameter);
				}
				// Without these extras, the rule placeholders and any foreach/bind values would
				// have nothing to bind.
				additionalParameters.forEach(boundSql::setAdditionalParameter);
				//缓存键按实际执行的sql(排序、条件)生成
				cacheKey = executor.createCacheKey(ms, parameter, rowBounds, boundSql);

				start = System.currentTimeMillis();
				List list = executor.query(ms, parameter, rowBounds,
						resultHandler, cacheKey, boundSql);
				// When paging was requested with a zero page number or size, only the data is set;
				// page number, size and total stay unset.
				if (isPageData) {
					((IPageDataResultSet) resultList).setData(list);
				} else {
					resultList = list;
				}
			}
		} catch (Exception e) {
			// The exception is printed and rethrown unchanged, and the finally block still logs
			// the elapsed time.
			e.printStackTrace();
			throw e;
		} finally {
			end = System.currentTimeMillis();
			long time = end - start;
			logger.info("sql执行时间：{}ms",time);
		}
		return resultList;
	}

	public Object plugin(Object target) {
		// Plugin.wrap proxies only targets that match the @Intercepts signatures, here Executor.
		return Plugin.wrap(target, this);
	}

	public void setProperties(Properties properties) {
		try {
			additionalParametersField = BoundSql.class
					.getDeclaredField("additionalParameters");
			additionalParametersField.setAccessible(true);
			// type is read after the field lookup, so a failed lookup also leaves type null.
			type = properties.getProperty("type");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("", e);
		}
	}

	// The match is found in the top-level copy, which keeps every position, so m.start() indexes
	// the original SQL; everything from the outer order by to the end is dropped, any trailing
	// limit included.
	private String removeOrders(String sql) {
		Pattern p = Pattern.compile("order\\s*by[\\w|\\W|\\s|\\S]*",
				Pattern.CASE_INSENSITIVE);
		//只去掉最外层的order by(子查询、over(...)中的保留)
		Matcher m = p.matcher(getTopLevelSql(sql));
		return m.find() ? sql.substring(0, m.start()) : sql;
	}

	// For example "select a from t order by a" becomes "select count(1) count from (select a from
	// t ) t".
	private String getCountSql(String sql) {
		StringBuffer sqlBuf = new StringBuffer(
				"select count(1) count from (");
		sqlBuf.append(removeOrders(sql));
		sqlBuf.append(") t");
		return sqlBuf.toString();
	}

	// pageNo is at least 1 here, because the caller pages only when pageNo > 0 and pageSize > 0.
	private String getPageSql(String sql, int pageNo, int pageSize) {
		if ("postgresql".equals(type)) {
			StringBuffer sqlBuf = new StringBuffer(sql);
			sqlBuf.append(" limit ").append(pageSize).append(" offset ").append((pageNo - 1) * pageSize);
			return sqlBuf.toString();
		} else {
			StringBuffer sqlBuf = new StringBuffer(sql);
			sqlBuf.append(" limit ").append((pageNo - 1) * pageSize).append(" , ").append(pageSize);
			return sqlBuf.toString();
		}
	}
	
	private String getOrderBySql(String sql,String orderBy){
		if(StringUtils.isEmpty(orderBy)){
			return sql;
		}
		// If the outer query already ends in an order by, the extra keys are appended after a
		// comma; otherwise a new clause is added.
		if(getTopLevelSql(sql).matches("(?s).*order\\s*by.*")){
			sql += ", " + orderBy;
		} else{
			sql += " order by "+orderBy;
		}
		return sql;
	}
	
	/**
	 * 条件加在最外层的where中(group by、order by等之前)，其参数插入到该位置之前的参数之后
	 */
	private String joinQueryWhere(String sql, String queryWhere, List<ParameterMapping> parameterMappings, List<ParameterMapping> queryMappings){
		// The rule goes before the first outer group by, having, order by or limit, or at the end
		// when none exists.
		Matcher whereEnd = WHERE_END.matcher(getTopLevelSql(sql));
		int at = whereEnd.find() ? whereEnd.start() : sql.length();
		// The count of ? before the insertion point is where the rule mappings are inserted; for
		// "where a=? and b=? order by c" that count is 2, keeping the bound values in placeholder
		// order.
		parameterMappings.addAll(sql.substring(0, at).replaceAll("[^?]", "").length(), queryMappings);
		// An existing outer where gets " and (rule)"; otherwise " where rule" is added.
		if(getTopLevelSql(sql.substring(0, at)).matches("(?s).*\\bwhere\\b.*")){
			return sql.substring(0, at) + " and (" + queryWhere + ") " + sql.substring(at);
		}
		return sql.substring(0, at) + " where " + queryWhere + " " + sql.substring(at);
	}
	
	/**
	 * 返回小写的sql，其中括号内(子查询、函数参数等)和引号内的字符替换为空格，位置不变
	 */
	private String getTopLevelSql(String sql){
		// Each quote toggles quoted, so a doubled quote toggles twice and leaves the state
		// unchanged; parentheses count only outside quotes. An opening bracket and everything
		// inside it become blanks, while the closing bracket stays, so "f(x) order" becomes "f   )
		// order" with the same length.
		char[] chars = sql.toCharArray();
		int depth = 0;
		boolean quoted = false;
		for(int i=0;i<chars.length;i++){
			char c = chars[i];
			if(c=='\''){
				quoted = !quoted;
			}else if(!quoted && c=='('){
				depth++;
			}else if(!quoted && c==')'){
				depth--;
			}
			chars[i] = quoted || c=='\'' || depth>0 ? ' ' : Character.toLowerCase(c);
		}
		return new String(chars);
	}
	
	@SuppressWarnings("deprecation")
	private Map<String,String> getPropertyColumnMapper(MappedStatement ms){
		// Collects property to column from every result map of the statement; a property listed
		// twice keeps the column from the last mapping seen.
		Map<String, String> propertyMapper = new HashMap<String,String>(0);
		List<ResultMap> rsMap = ms.getResultMaps();
		for(ResultMap resultMap : rsMap){
			List<ResultMapping> rsMappings = resultMap.getPropertyResultMappings();
			for(ResultMapping resultMapping : rsMappings){
				propertyMapper.put(resultMapping.getProperty(), resultMapping.getColumn());
			}
		}
		return propertyMapper;
	}
	
	// For each mapped property, the regex finds text from an and, or or where up to that property
	// name; whole-word uses of the property in that text become the column, and every copy of the
	// text is then replaced. For example, "where userName = ?" with userName→user_name becomes
	// "where user_name = ?".
	private String replacePropertys(String queryWhereSql, MappedStatement ms){
		String result = queryWhereSql;
		Map<String,String> propertyMapper = getPropertyColumnMapper(ms);
		if(propertyMapper.size()>0){
			Pattern pattern = null;
			Matcher matcher = null;
			for(Map.Entry<String,String> entry : propertyMapper.entrySet()){
				pattern = Pattern.compile("((and|or)\\s+.*?\\b"+entry.getKey()+"\\b\\s*.*?[^'])|(where\\s+.*?\\b"+entry.getKey()+"\\b\\s*.*?[^'])", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
				matcher = pattern.matcher(result);
				while(matcher.find()){
					for(int i = 0;i< matcher.groupCount();i++){
						String matchedStr = matcher.group(i);
						if(!StringUtils.isEmpty(matchedStr)){
							String replaceStr = matchedStr.replaceAll("\\b"+entry.getKey()+"\\b", entry.getValue());
							result = result.replace(matchedStr, replaceStr);
						}
					}
				}
			}
			return result;	
		}else{
			return result;
		}
	}
	
	private String replaceOrderBy(String orderBy,MappedStatement ms){
		// Only comma-separated names made of word characters and dots, each with optional asc/desc
		// in any case, are accepted, which keeps arbitrary SQL out of the order by.
		if(!orderBy.matches(ORDER_BY)){
			throw new IllegalArgumentException("排序不合法：" + orderBy);
		}
		String result = orderBy;
		Map<String,String> propertyMapper = getPropertyColumnMapper(ms);
		if(propertyMapper.size()>0){
			Pattern pattern = null;
			Matcher matcher = null;
			for(Map.Entry<String,String> entry : propertyMapper.entrySet()){
				// Replacement ignores case on whole words; for example "createTime desc, id" with
				// createTime→create_time becomes "create_time desc, id".
				pattern = Pattern.compile("\\b"+entry.getKey()+"\\b", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
				matcher = pattern.matcher(result);
				if(matcher.find()){
					result = matcher.replaceAll(entry.getValue());
				}
			}
			return result;	
		}else {
			return result;
		}
	}
}
