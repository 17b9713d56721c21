/*
 * Stores expiring entries in three parallel lists (keys, values, deadlines) sorted by ascending
 * deadline, plus a HashMap for values that never expire. A timed put removes any old copy of the
 * key and computes an absolute deadline. It then inserts into all three lists at the same index,
 * found by a recursive binary search. Reads find the key by linear search and remove it if its
 * deadline has passed. Every method holds the instance lock.
 */
package com.sydanex.framework.core.cache.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 本地hashMap缓存
 */
public class LocalHashMapCache {

	/**
	 * The three lists share indexes: position i in each list describes the same entry.
	 */
	private List<Object> values = new ArrayList<Object>(0);
	private List<Object> keys = new ArrayList<Object>(0);
	private List<Long> expireTimes = new ArrayList<Long>(0);

	/*
	 * 不过期的数据
	 */
	private Map<Object, Object> noExpiredData = new HashMap<Object, Object>(0);


	//首次检查是否超时
	public synchronized Object getValue(Object key) {
		Object value = null;

		//首先检查可能超时的数据列表
		if (keys.contains(key)) {
			int index = keys.indexOf(key);
			long currentTime = System.currentTimeMillis();
			if (expireTimes.get(index) > currentTime) {
				value = values.get(index);
			} else {
				keys.remove(index);
				values.remove(index);
				expireTimes.remove(index);
			}
		} else {
			value = noExpiredData.get(key);
		}

		return value;
	}

	//添加不超时的数据
	public synchronized void put(Object key, Object value) {
		//如果存在先删除，之后插入
		if (keys.contains(key)) {
			int index = keys.indexOf(key);
			keys.remove(index);
			values.remove(index);
			expireTimes.remove(index);
		}
		noExpiredData.put(key, value);
	}

	//移除对象
	public synchronized void remove(Object key) {
		//存在于可能过期的数据中则从中删除，否则从不过期的数据中删除
		if (keys.contains(key)) {
			int index = keys.indexOf(key);
			keys.remove(index);
			values.remove(index);
			expireTimes.remove(index);
		} else {
			// Both put methods keep a key in only one store, so checking one branch is enough.
			noExpiredData.remove(key);
		}

	}

	//清空map
	public synchronized void clear() {
		keys.clear();
		values.clear();
		expireTimes.clear();
		noExpiredData.clear();
	}

	/*
	 * 添加一个数据到缓存中去
	 */
	public synchronized void put(Object key, Object value, long expireTime) {
		if (expireTime > 0) {
			//如果存在先删除，之后插入
			if (keys.contains(key)) {
				int oldIndex = keys.indexOf(key);
				keys.remove(oldIndex);
				values.remove(oldIndex);
				expireTimes.remove(oldIndex);
			}
			noExpiredData.remove(key);
			long time = System.currentTimeMillis() + expireTime; //超时时间
			int index = 0;
			if (values.size() > 0) {
				// The result lies in 0 to size; the search runs over the inclusive range of
				// current positions.
				index = calculateIndex(time, 0, values.size() - 1);
			}

			this.put(key, value, time, index);
		}

	}

	private synchronized void put(Object key, Object value, long expireTime, int index) {
		//插入
		keys.add(index, key);
		values.add(index, value);
		expireTimes.add(index, expireTime);
	}


	//按超时时间二分查找插入位置，保持列表按超时时间升序
	private synchronized int calculateIndex(long time, int sIndex, int eIndex) {
		int index = 0;
		long sTime = 0;
		long eTime = 0;
		if (sIndex == eIndex) {
			sTime = expireTimes.get(sIndex);
			index = sIndex;
			if (time >= sTime) {
				index++;
			}
			return index;
		}
		sTime = expireTimes.get(sIndex);
		eTime = expireTimes.get(eIndex);
		//在区间范围内
		if (sTime < time && eTime > time) {
			//计算中间位置
			int midIndex = (sIndex + eIndex + 1) / 2;
			int newSindex = sIndex;
			int newEindex = eIndex;
			// Example: with deadlines 100, 200 and 300 and time 250, mid is 1 and 200 is less than
			// 250, so the search continues over 2 to 2 and returns 2. The new entry then goes just
			// before 300.
			long midTime = expireTimes.get(midIndex);
			if (midTime < time) {
				newSindex = midIndex + 1;
				index = calculateIndex(time, newSindex, newEindex);
			} else if (midTime == time) {
				// An equal deadline inserts just after the matching entry.
				index = midIndex + 1;
			} else {
				newEindex = midIndex - 1;
				index = calculateIndex(time, newSindex, newEindex);
			}
		} else {
			// Outside the open range, a time below the first deadline gives sIndex and a time
			// equal to it gives sIndex plus one. A time at or past the last deadline lands after
			// it; for example, 400 over 100 to 300 gives 3.
			index = sIndex;
			if (sTime == time) {
				index++;
			} else if (eTime <= time) {
				index = eIndex + 1;
			}
		}

		return index;
	}

}
