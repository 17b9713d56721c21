/*
 * Builds paging and count SQL and runs parameterized queries over a JDBC connection.
 * getPageDataBySql is the main path: it appends an optional order by and runs the count query from
 * buildCountSql to get the total. It stops early when nothing is found, adds a limit clause for
 * the dialect named by the first extra argument, then reads every row of the final query into a
 * PageDataResultSet. getDataBySql is the shared query step, returning a wrapper around an open
 * ResultSet.
 */
package com.sydanex.framework.core.utils;

import com.sydanex.framework.core.data.set.DbDataResultSet;
import com.sydanex.framework.core.data.set.PageDataResultSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: DbOperUtil 
 * @description: 关系型数据库sql拼装
 */
public class DbOperUtil {
	/**
	 * @description: 原始语句添加sql分页参数
	 * @param sql			原始语句
	 * @param pageNo		第n页
	 * @param pageSize 	每页大小
	 */
	public static String buildMysqlPageSql(String sql,int pageNo,int pageSize){
		if(StringUtils.isEmpty(sql)){
			return "";
		}
		StringBuffer sqlBuf = new StringBuffer(sql);
		// E.g. pageNo 3, pageSize 10 appends " limit 20 , 10"; pageNo 1 gives offset 0.
		sqlBuf.append(" limit ").append((pageNo-1)*pageSize).append(" , ").append(pageSize);
		return sqlBuf.toString();
	}
	public static String buildPostgresqlPageSql(String sql,int pageNo,int pageSize){
		if(StringUtils.isEmpty(sql)){
			return "";
		}
		StringBuffer sqlBuf = new StringBuffer(sql);
		// Same paging as MySQL in this syntax: pageNo 3, pageSize 10 appends " limit 10 offset
		// 20".
		sqlBuf.append(" limit ").append(pageSize).append(" offset ").append((pageNo-1)*pageSize);
		return sqlBuf.toString();
	}
	/**
	 * @description: 构建查询数量语句
	 * @param sql 原始语句
	 */
	public static String buildCountSql(String sql){
		// E.g. "select a from t order by a" becomes "select count(1) count from (select a from t )
		// t".
		StringBuffer sqlBuf = new StringBuffer("select count(1) count from (");
		sqlBuf.append(removeOrders(sql));
		sqlBuf.append(") t");
		return sqlBuf.toString();
	}
	/**
	 * @description: 去除orderBy
	 */
	private static String removeOrders(String sql){
		// Case-insensitive, with any or no whitespace between the words; the class matches every
		// character, so the text is cut from the first "order by" to the very end.
		Pattern p = Pattern.compile("order\\s*by[\\w|\\W|\\s|\\S]*", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, "");
		}
		m.appendTail(sb);
		return sb.toString();
	}
	/**
	 * @description: 分页获取数据
	 * @param otherParams 1：mysql，2Oracle,3:postgresql
	 */
	public static PageDataResultSet<Map<String,Object>> getPageDataBySql(Connection conn, String sql, Object[] queryParams, int pageNo, int pageSize,Object... otherParams) throws SQLException {
		// Same as the full overload with no orderBy.
		return getPageDataBySql(conn, sql, queryParams, null, pageNo, pageSize, otherParams);
	}	
	/**
	 * @description: 分页获取数据
	 * @param otherParams 1：mysql，2Oracle,3:postgresql
	 */
	public static PageDataResultSet<Map<String,Object>> getPageDataBySql(Connection conn, String sql, Object[] queryParams, String orderBy, int pageNo, int pageSize,Object... otherParams) throws SQLException{
		// Returns null, not an empty page, for a null connection or empty SQL.
		if(conn == null || StringUtils.isEmpty(sql)){
			return null;
		}
		PageDataResultSet<Map<String,Object>> result = new PageDataResultSet<Map<String,Object>>();
		result.setCurrentPage(pageNo);
		result.setPageSize(pageSize);
		DbDataResultSet rs = null;
		long total = 0;
		String excuteSql = sql;// 最终执行sql
		// 排序须在分页子句之前
		if(StringUtils.isNotEmpty(orderBy)){
			excuteSql += (" order by "+orderBy);
		}
		// 若为全部查询,则不获取数量
		if(pageNo > 0 && pageSize > 0)	{	
			// Counts over the original SQL, without the appended order by.
			String countSql = buildCountSql(sql);
			rs = getDataBySql(conn, countSql, queryParams);
			// Keeps the value of the last row; the count query returns one row.
			while(rs.next()){
				total = rs.getResultSet().getLong(1);
			}
			rs.close();
			result.setTotal(total);
			// An empty count returns the page with total 0 and no data set.
			if(total < 1){
				return result;
			}
			// If the page's start position as computed by PageDataResultSet lies beyond total, the
			// result keeps total but carries no data.
			int startIndex = result.getCurrentPageStartPos();
			if(startIndex > total){
				return result;
			}
			// With no extra arguments the MySQL form is used; a "2" or any unrecognised code
			// leaves the SQL unpaged.
			String dbType = "1";
			if(otherParams != null && otherParams.length > 0){
				// The first extra argument must be a String such as "3", or the cast throws
				// ClassCastException.
				dbType = (String) otherParams[0];
			}
			if("1".equals(dbType)){
				// mysql
				excuteSql = buildMysqlPageSql(excuteSql,pageNo,pageSize);
			} else if("2".equals(dbType)){
				// Oracle 不分页
			} else if("3".equals(dbType)){
				// postgresql
				excuteSql = buildPostgresqlPageSql(excuteSql,pageNo,pageSize);
			}
		}
		rs = getDataBySql(conn, excuteSql, queryParams);
		List<Map<String,Object>> resultData = new ArrayList<Map<String,Object>>(0);
		while(rs.next()){
			resultData.add(rs.getRowData());
		}
		rs.close();
		// When pageNo or pageSize is 0 or less, no count ran, so total becomes the number of rows
		// read, e.g. 42 rows give total 42.
		total = total > 0 ? total :resultData.size();
		result.setTotal(total);
		result.setData(resultData);
		return result;
	}

	/**
	 * Statement and ResultSet are still open on return; getPageDataBySql calls close on the
	 * wrapper after reading it.
	 */
	public static DbDataResultSet getDataBySql(Connection conn, String sql, Object[] queryParams) throws SQLException {
		if(conn == null || StringUtils.isEmpty(sql)){
			return null;
		}
		PreparedStatement pstmt = conn.prepareStatement(sql);
		// 结果集关闭时一并关闭语句
		pstmt.closeOnCompletion();
		if(queryParams != null){
			for(int i=0; i<queryParams.length; i++) {
				// JDBC parameter indexes start at 1, so queryParams[0] binds the first "?".
				pstmt.setObject(i+1, queryParams[i]);
			}
		}
		ResultSet rs = pstmt.executeQuery();
		DbDataResultSet result = new DbDataResultSet();
		result.setResultSet(rs);
		return result;
	}
}
