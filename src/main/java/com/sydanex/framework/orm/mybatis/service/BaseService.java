/*
 * Generic MyBatis service base: entity CRUD calls go straight to the injected DAO of type D, while
 * findN and getSqlId build statement ids from the DAO interface's class name and run them through
 * the injected SqlSession. Writes and reads share the "cache-default" Spring cache, keyed by the
 * service class and the id. As a result, save, update and deleteById drop the entry that findById
 * stored for the same id. Subclasses must extend BaseService directly with concrete type
 * arguments, because the DAO name is read from the generic superclass.
 */
package com.sydanex.framework.orm.mybatis.service;

import com.sydanex.framework.core.data.set.PageDataResultSet;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.orm.mybatis.dao.IBaseDao;
import com.sydanex.framework.orm.mybatis.data.set.MybatisPageDataResultSet;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

public class BaseService <D extends IBaseDao<T> ,T> implements IBaseService<D, T> {

	@Autowired
	protected D baseDao;
	
	@Autowired
	protected SqlSession  sqlSession;
	
	/**
	 * DAO interface name, filled lazily by getDaoClassName and used as the MyBatis namespace for
	 * every built statement id.
	 */
	private String daoClassName;

	/**
	 * Reads the first type argument of the subclass's declared superclass. For example, class
	 * UserService extends BaseService<UserDao, User> yields UserDao's fully qualified name. A raw
	 * or indirect subclass makes the ParameterizedType cast fail.
	 */
	private  String getDaoClassName(){
		if(StringUtils.isEmpty(daoClassName)){
			Type genType = getClass().getGenericSuperclass();  
		    Type[] params = ((ParameterizedType)genType).getActualTypeArguments(); 
		    Class<D> daoClass = (Class<D>) params[0]; 
		    daoClassName = daoClass.getName();
		}
		return daoClassName;
	}
	
	/**
	 * Eviction runs before the insert, so the cached entry is dropped even if the insert throws.
	 * The key expression reads an id property from the entity.
	 */
	@Override
	@CacheEvict(value = "cache-default", key = "'cache-data:'+#root.targetClass.name+':'+#entity.id",beforeInvocation=true)
	public int save(T entity){
		return baseDao.insert(entity);
	}
	
	@Override
	@CacheEvict(value = "cache-default", key = "'cache-data:'+#root.targetClass.name+':'+#entity.id",beforeInvocation=true)
	public int update(T entity){
		return baseDao.updateByPrimaryKey(entity);
	}
	
	@Override
	@CacheEvict(value = "cache-default", key = "'cache-data:'+#root.targetClass.name+':'+#id",beforeInvocation=true)
	public int deleteById(String id){
		return baseDao.deleteByPrimaryKey(id);
	}
	
	/**
	 * Caches each result under, for example, 'cache-data:com.example.UserService:42' for id "42".
	 * That is the same key the write methods evict.
	 */
	@Override
	@Cacheable(value = "cache-default", key = "'cache-data:'+#root.targetClass.name+':'+#id")
	public T findById(String id){
		return baseDao.selectByPrimaryKey(id);
	}
	
	@Override
	public List<T> findList(Object param,String orderBy){
		return baseDao.selectAll(param,orderBy);
	}
	
	@Override
	public T findN(String sqlId, Object param) {
		// An empty sqlId fails fast with a ProgramException instead of producing a statement id
		// that ends in a bare dot.
		if(StringUtils.isEmpty(getDaoClassName()) || StringUtils.isEmpty(sqlId)) {
			throw new ProgramException("命名空间或sqlId不能为空");
		}
		T result = null;
		// For example, namespace "com.example.UserDao" and sqlId "findByName" give
		// "com.example.UserDao.findByName". When param is null, selectOne is called with no
		// parameter.
		String mapperId = new StringBuilder(getDaoClassName()).append(".").append(sqlId).toString();
		if(param == null) {
			result = sqlSession.selectOne(mapperId);
		}else {
			result = sqlSession.selectOne(mapperId, param);
		}
		return result;
	}
	

	@Override
	public PageDataResultSet<T> getEntityPageData(int pageNo, int pageSize,Object param,String orderBy) {
		// Returns null when the DAO yields no page, whereas convert2PageDataResultSet returns an
		// empty page for null input.
		MybatisPageDataResultSet<T> mybatisPageData = baseDao.selectAll(pageNo, pageSize,param,orderBy);
		if(mybatisPageData == null) {
			return null;
		}
		return  mybatisPageData.convert2PageDataResultSet();
	}
	
	
	@Override
	public String getSqlId(String daoMethodName) {
		String sqlId  = "";
		// An empty or null method name gives an empty string, never null.
		if(StringUtils.isNotEmpty(daoMethodName)) {
			sqlId = new StringBuilder(getDaoClassName()).append(".").append(daoMethodName).toString();
		}
		return sqlId;
	}

	
	
	protected  PageDataResultSet<T> convert2PageDataResultSet (MybatisPageDataResultSet<T> mybatisPageData){
		PageDataResultSet<T> pageDataResult = new PageDataResultSet<>();
		if(mybatisPageData == null) {
			return pageDataResult;
		}
		pageDataResult.setTotal(mybatisPageData.getTotal());
		pageDataResult.setCurrentPage(mybatisPageData.getCurrentPage());
		pageDataResult.setPageSize(mybatisPageData.getPageSize());
		pageDataResult.setData(mybatisPageData.getData());
		return pageDataResult;
	}
}
