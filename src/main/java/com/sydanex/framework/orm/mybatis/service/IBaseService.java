/*
 * Contract for the CRUD, lookup, paging and statement-id operations that BaseService implements
 * against a DAO of type D. Ids are Strings, and the paged results are framework PageDataResultSet
 * objects.
 */
package com.sydanex.framework.orm.mybatis.service;

import com.sydanex.framework.api.IApiBaseService;
import com.sydanex.framework.core.data.set.PageDataResultSet;
import com.sydanex.framework.orm.mybatis.dao.IBaseDao;

import java.util.List;

public interface IBaseService <D extends IBaseDao<T>,T> extends IApiBaseService {

	public int save(T entity);

	public int update(T entity);
	
	public int deleteById(String id);
	
	public T findById(String id);
	
	public List<T> findList(Object param,String orderBy);
	
	/**
	 * 查询单个实例，sqlId为配置在具体父类IBaseDao实例下的方法名
	* @param sqlId    调用的sql的id
	* @param param    参数
	* @return 
	*/
	public T findN(String sqlId,Object param);
	
	public PageDataResultSet<T> getEntityPageData(int pageNo,int pageSize,Object param,String orderBy);
	
	
    /**
     * 获取指定具体父类下的sqlId
    * @param daoMethodName
    * @return
    */
    public String getSqlId(String daoMethodName);
}
