/*
 * Holds many named groups of cache entries in one object, each group keyed by a container mark.
 * Every group has three maps: values that can expire, their absolute deadlines in milliseconds,
 * and values that never expire. Writes with an expiry move a key into the expiring maps, plain
 * writes move it into the non-expiring map, and a key sits in only one of the two value maps.
 * Reads check the expiring map first and drop an entry whose deadline has passed. All methods
 * synchronize on the instance, and an empty mark makes every per-group call do nothing.
 */
package com.sydanex.framework.core.cache.map;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 
 * @Description 分组式map缓存
 */
public class ConcurrentMapNativeCache{
	
	
	/**
	 * Per mark, holds the absolute deadline of each expiring key; it is kept in step with
	 * mayExpiredData.
	 */
	private ConcurrentHashMap<String,ConcurrentMap<Object, Long>> expireTimes = new ConcurrentHashMap<String,ConcurrentMap<Object,Long>>(0);

	/*
	 * 可能过期的数据
	 */
	private ConcurrentHashMap<String,ConcurrentMap<Object, Object>> mayExpiredData = new ConcurrentHashMap<String,ConcurrentMap<Object,Object>>(0);

	/*
	 * 不过期的数据
	 */
	private ConcurrentHashMap<String,ConcurrentMap<Object, Object>> noExpiredData = new ConcurrentHashMap<String,ConcurrentMap<Object,Object>>(0);


	/*
	 * 添加一个数据到缓存中去
	 */
	public synchronized void put(String containerMark,Object key, Object value,long expireTime) {
		
		if(StringUtils.isEmpty(containerMark)){
			return ;
		}
		
		// A zero or negative expiry stores nothing and leaves any existing value under the key
		// untouched.
		if(expireTime<=0){
			return;
		}
		
		ConcurrentMap<Object, Object> mayExpiredDataMap = this.getMayExpiredData(containerMark);
		
		mayExpiredDataMap.put(key, value);
		// Removing the key from the non-expiring map keeps each key in only one of the two value
		// maps.
		this.getNoExpiredData(containerMark).remove(key);

		ConcurrentMap<Object, Long> expireTimesMap = this.getExpireTimes(containerMark);
		//超时时间
		long maxExpireTime = System.currentTimeMillis() + expireTime; 
		// The deadline is absolute: an expiry of 5000 stored at time 1000 saves 6000, and the
		// value stays readable until a read at time 6000 or later.
		expireTimesMap.put(key, maxExpireTime);
	}



	//获取一个对象，先检查可能超时时间，再检查不超时的对象
	public synchronized Object getValue(String containerMark,Object key) {
		
		if(StringUtils.isEmpty(containerMark)){
			return null;
		}
		
		ConcurrentMap<Object, Object> mayExpiredDataMap = this.getMayExpiredData(containerMark);
		
		ConcurrentMap<Object, Long> expireTimesMap = this.getExpireTimes(containerMark);
		
		ConcurrentMap<Object, Object> noExpiredDataMap = this.getNoExpiredData(containerMark);
		
		Object value = null;
		//首先检查可能超时的数据列表
		if (mayExpiredDataMap.containsKey(key)) {
			// The deadline is present here because every write and removal changes it together
			// with the expiring value.
			long expireTime = expireTimesMap.get(key);
			long currentTime = System.currentTimeMillis();
			if (expireTime > currentTime) {
				value = mayExpiredDataMap.get(key);
			} else {
				// Expired entries are removed only here, on read, and this call then returns null.
				mayExpiredDataMap.remove(key);
				expireTimesMap.remove(key);
			}
		} else {
			value = noExpiredDataMap.get(key);
		}

		return value;
	}


	//添加不超时的数据
	public synchronized void put(String containerMark,Object key, Object value) {
		
		if(StringUtils.isEmpty(containerMark)){
			return ;
		}
		
		ConcurrentMap<Object, Object> mayExpiredDataMap = this.getMayExpiredData(containerMark);
		
		ConcurrentMap<Object, Long> expireTimesMap = this.getExpireTimes(containerMark);
		
		ConcurrentMap<Object, Object> noExpiredDataMap = this.getNoExpiredData(containerMark);
		//如果存在先删除，之后插入
		if (mayExpiredDataMap.containsKey(key)) {
			mayExpiredDataMap.remove(key);
			expireTimesMap.remove(key);
		} 
		noExpiredDataMap.put(key, value);
	}

	//移除对象
	public synchronized void remove(String containerMark,Object key) {
		
		if(StringUtils.isEmpty(containerMark)){
			return ;
		}
		
		ConcurrentMap<Object, Object> mayExpiredDataMap = this.getMayExpiredData(containerMark);
		
		ConcurrentMap<Object, Long> expireTimesMap = this.getExpireTimes(containerMark);
		
		ConcurrentMap<Object, Object> noExpiredDataMap = this.getNoExpiredData(containerMark);
		
		//如果存在于可能过期的数据中则删除
		if (mayExpiredDataMap.containsKey(key)) {
			mayExpiredDataMap.remove(key);
			expireTimesMap.remove(key);
		} 

		// Removal clears both kinds of storage, so the key is gone whichever kind of write stored
		// it.
		noExpiredDataMap.remove(key);
	}

	//清空map
	public synchronized void clear() {
		
		mayExpiredData.clear();
		expireTimes.clear();
		noExpiredData.clear();
	}
	
	//清空指定容器的数据
	public synchronized void clear(String containerMark) {
		
		if(StringUtils.isEmpty(containerMark)){
			return ;
		}
		
		// Clearing one mark drops its three maps entirely; the next access recreates them empty.
		mayExpiredData.remove(containerMark);
		expireTimes.remove(containerMark);
		noExpiredData.remove(containerMark);
	}
	
	private synchronized ConcurrentMap<Object, Object> getMayExpiredData(String containerMark){
		// Creates and registers the group map on first use, so even a read of an unknown mark
		// leaves an empty group behind.
		ConcurrentMap<Object, Object> mayExpiredDataMap = mayExpiredData.get(containerMark);
		if(mayExpiredDataMap==null){
			mayExpiredDataMap = new ConcurrentHashMap<Object, Object>(0);
			mayExpiredData.put(containerMark, mayExpiredDataMap);
		}
		return mayExpiredDataMap;
	}
	
	private synchronized ConcurrentMap<Object, Long> getExpireTimes(String containerMark){
		ConcurrentMap<Object, Long> expireTimesMap = expireTimes.get(containerMark);
		if(expireTimesMap==null){
			expireTimesMap = new ConcurrentHashMap<Object, Long>(0);
			expireTimes.put(containerMark, expireTimesMap);
		}
		return expireTimesMap;
	}
	
	private synchronized ConcurrentMap<Object, Object> getNoExpiredData(String containerMark){
		ConcurrentMap<Object, Object> noExpiredDataMap = noExpiredData.get(containerMark);
		if(noExpiredDataMap==null){
			noExpiredDataMap = new ConcurrentHashMap<Object, Object>(0);
			noExpiredData.put(containerMark, noExpiredDataMap);
		}
		return noExpiredDataMap;
	}
	
}
