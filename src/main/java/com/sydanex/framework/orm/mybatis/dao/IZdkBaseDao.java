/*
 * Read-only DAO contract: lookup by String primary key plus unpaged and paged selectAll, with
 * @Param names for mapper SQL. It declares no insert, update or delete.
 */
package com.sydanex.framework.orm.mybatis.dao;

import com.sydanex.framework.orm.mybatis.data.set.MybatisPageDataResultSet;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface IZdkBaseDao<T>{
   
	public T selectByPrimaryKey(String id);

    public List<T> selectAll(@Param("param")Object param,@Param("orderBy")String orderBy);
    
    public MybatisPageDataResultSet<T> selectAll(@Param("pageNo")int pageNo,@Param("pageSize")int pageSize, @Param("param")Object param,
			@Param("orderBy")String orderBy);
}
