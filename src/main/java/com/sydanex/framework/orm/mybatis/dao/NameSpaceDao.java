/*
 * Runs a single-row MyBatis query named by its statement id. The SqlSession comes from the
 * constructor or the setter and must be set before selectOne is called.
 */
package com.sydanex.framework.orm.mybatis.dao;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;

import org.apache.ibatis.session.SqlSession;

public class NameSpaceDao<T> {
	
	private SqlSession sqlSession;
	
	public NameSpaceDao() {
		
	}
	
	public NameSpaceDao(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}
	
	public SqlSession getSqlSession() {
		return sqlSession;
	}
	
	public void setSqlSession(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}


	/**
	 * An sqlId that StringUtils.isEmpty rejects fails early with ProgramException. A null param
	 * uses the one-argument selectOne, so statements without parameters still run.
	 */
	public T selectOne(String sqlId,Object param) {
		T result=null;
		if(StringUtils.isEmpty(sqlId)){
			throw new ProgramException("sqlId不能为空");
		}
		if(param == null){
			result = sqlSession.selectOne(sqlId);
		}else{
			result = sqlSession.selectOne(sqlId, param);
		}
		return result;
	}
	
	
}
