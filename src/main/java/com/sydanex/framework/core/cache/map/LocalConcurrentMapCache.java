/*
 * Single-group form of the same two-tier cache: values with absolute deadlines and values that
 * never expire, all accessed under the instance lock. Reads check the expiring map first and
 * remove an expired entry during that read.
 */
package com.sydanex.framework.core.cache.map;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 
 * @Description 本地并发式map缓存
 */
public class LocalConcurrentMapCache {
	
	
	private ConcurrentMap<Object, Long> expireTimes = new ConcurrentHashMap<Object,Long>(0);

	/*
	 * 可能过期的数据
	 */
	private ConcurrentMap<Object, Object> mayExpiredData = new ConcurrentHashMap<Object,Object>(0);

	/*
	 * 不过期的数据
	 */
	private ConcurrentMap<Object, Object> noExpiredData = new ConcurrentHashMap<Object,Object> (0);


	/*
	 * 添加一个数据到缓存中去
	 */
	public synchronized void put(Object key, Object value,long expireTime) {
		// The expiry must be positive; otherwise the call stores nothing. For example, 3000 stored
		// at time 1000 gives a deadline of 4000.
		if(expireTime>0){
			long maxExpireTime = System.currentTimeMillis() + expireTime; //超时时间
			mayExpiredData.put(key, value);
			expireTimes.put(key, maxExpireTime);
		}
		
	}



	//获取一个对象，先检查可能超时时间，再检查不超时的对象
	public synchronized Object getValue(Object key) {
		
		Object value = null;
		//首先检查可能超时的数据列表
		if (mayExpiredData.containsKey(key)) {
			long expireTime = expireTimes.get(key);
			long currentTime = System.currentTimeMillis();
			if (expireTime > currentTime) {
				value = mayExpiredData.get(key);
			} else {
				// Removal happens only here, when an expired key is read; the call then returns
				// null.
				mayExpiredData.remove(key);
				expireTimes.remove(key);
			}
		} else {
			value = noExpiredData.get(key);
		}

		return value;
	}


	//添加不超时的数据
	public synchronized void put(Object key, Object value) {
		//如果存在先删除，之后插入
		if (mayExpiredData.containsKey(key)) {
			 mayExpiredData.remove(key);
			expireTimes.remove(key);
		}
		noExpiredData.put(key, value);
	}

	//移除对象
	public synchronized void remove(Object key) {
		//如果存在于可能过期的数据中则删除
		if (mayExpiredData.containsKey(key)) {
			 mayExpiredData.remove(key);
			expireTimes.remove(key);
		} 

		noExpiredData.remove(key);
	}

	//清空map
	public synchronized void clear() {
		mayExpiredData.clear();
		expireTimes.clear();
		noExpiredData.clear();
	}

}
