/*
 * Read-only counterpart of IBaseService for DAOs extending IZdkBaseDao. It offers lookup by id,
 * list, single-statement query, paging and statement-id building, but no save, update or delete.
 */
package com.sydanex.framework.orm.mybatis.service;

import com.sydanex.framework.api.IApiBaseService;
import com.sydanex.framework.core.data.set.PageDataResultSet;
import com.sydanex.framework.orm.mybatis.dao.IZdkBaseDao;

import java.util.List;

public interface IZdkBaseService<D extends IZdkBaseDao<T>, T> extends IApiBaseService {


	public T findById(String id);

	public List<T> findList(Object param, String orderBy);

	/**
	 * 查询单个实例，sqlId为配置在具体父类IZdkBaseDao实例下的方法名
	 * @param sqlId    调用的sql的id
	 * @param param    参数
	 * @return
	 */
	public T findN(String sqlId, Object param);

	public PageDataResultSet<T> getEntityPageData(int pageNo, int pageSize, Object param, String orderBy);


	/**
	 * 获取指定具体父类下的sqlId
	 * @param daoMethodName
	 * @return
	 */
	public String getSqlId(String daoMethodName);
}
