/*
 * Read-only MyBatis service base: findById, findList and paging delegate to the injected
 * IZdkBaseDao, while findN and getSqlId prefix a statement name with the DAO interface's class
 * name and run it on the injected SqlSession. The lookup methods behave the same way as in
 * BaseService. Only findById is cached, under 'cache-data:<service class>:<id>' in
 * "cache-default". Subclasses must extend ZdkBaseService directly with concrete type arguments.
 */
package com.sydanex.framework.orm.mybatis.service;

import com.sydanex.framework.core.data.set.PageDataResultSet;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.orm.mybatis.dao.IZdkBaseDao;
import com.sydanex.framework.orm.mybatis.data.set.MybatisPageDataResultSet;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;

public class ZdkBaseService<D extends IZdkBaseDao<T>, T> implements IZdkBaseService<D, T> {

	@Autowired
	protected D baseDao;

	@Autowired
	protected SqlSession sqlSession;

	private String daoClassName;

	/**
	 * Takes the first type argument of the subclass's declared superclass, for example OrderDao
	 * from ZdkBaseService<OrderDao, Order>. The name is cached after the first call.
	 */
	private String getDaoClassName() {
		if (StringUtils.isEmpty(daoClassName)) {
			Type genType = getClass().getGenericSuperclass();
			Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
			Class<D> daoClass = (Class<D>) params[0];
			daoClassName = daoClass.getName();
		}
		return daoClassName;
	}


	@Override
	@Cacheable(value = "cache-default", key = "'cache-data:'+#root.targetClass.name+':'+#id")
	public T findById(String id) {
		return baseDao.selectByPrimaryKey(id);
	}

	@Override
	public List<T> findList(Object param, String orderBy) {
		return baseDao.selectAll(param, orderBy);
	}

	@Override
	public T findN(String sqlId, Object param) {
		// Throws ProgramException when sqlId is empty.
		if (StringUtils.isEmpty(getDaoClassName()) || StringUtils.isEmpty(sqlId)) {
			throw new ProgramException("命名空间或sqlId不能为空");
		}
		T result = null;
		// For example, "com.example.OrderDao" plus sqlId "countOpen" give
		// "com.example.OrderDao.countOpen".
		String mapperId = new StringBuilder(getDaoClassName()).append(".").append(sqlId).toString();
		if (param == null) {
			result = sqlSession.selectOne(mapperId);
		} else {
			result = sqlSession.selectOne(mapperId, param);
		}
		return result;
	}


	@Override
	public PageDataResultSet<T> getEntityPageData(int pageNo, int pageSize, Object param, String orderBy) {
		// A null page from the DAO yields null here, not an empty page.
		MybatisPageDataResultSet<T> mybatisPageData = baseDao.selectAll(pageNo, pageSize, param, orderBy);
		if (mybatisPageData == null) {
			return null;
		}
		return mybatisPageData.convert2PageDataResultSet();
	}


	@Override
	public String getSqlId(String daoMethodName) {
		String sqlId = "";
		// Empty input gives "", never null.
		if (StringUtils.isNotEmpty(daoMethodName)) {
			sqlId = new StringBuilder(getDaoClassName()).append(".").append(daoMethodName).toString();
		}
		return sqlId;
	}


	/**
	 * Copies total, current page, page size and data into a new PageDataResultSet, returning an
	 * empty one for null input.
	 */
	protected PageDataResultSet<T> convert2PageDataResultSet(MybatisPageDataResultSet<T> mybatisPageData) {
		PageDataResultSet<T> pageDataResult = new PageDataResultSet<>();
		if (mybatisPageData == null) {
			return pageDataResult;
		}
		pageDataResult.setTotal(mybatisPageData.getTotal());
		pageDataResult.setCurrentPage(mybatisPageData.getCurrentPage());
		pageDataResult.setPageSize(mybatisPageData.getPageSize());
		pageDataResult.setData(mybatisPageData.getData());
		return pageDataResult;
	}
}
