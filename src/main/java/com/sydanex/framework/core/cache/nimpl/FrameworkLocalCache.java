/*
 * Keeps cache entries in memory, grouped by category and then by key. Each category has three
 * inner maps: values with a lifetime, their absolute deadlines in milliseconds, and values without
 * one; the put methods remove a key from one value map when they store it in the other, so a key
 * sits in only one. Expired entries are not swept on a timer; getValue drops an entry when it
 * finds its deadline passed. The private getters create inner maps on demand, so even reads for a
 * new category create empty maps.
 */
package com.sydanex.framework.core.cache.nimpl;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 本地框架缓存
 *
 */
public class FrameworkLocalCache implements  FrameworkCache {

	/**
	 * Per category, the epoch-millisecond deadline of each key in mayExpiredData; entries are
	 * added and removed together with that map.
	 */
	private ConcurrentHashMap<String, ConcurrentMap<String, Long>> expireTimes = new ConcurrentHashMap<String, ConcurrentMap<String, Long>>(0);

	private ConcurrentHashMap<String, ConcurrentMap<String, Object>> mayExpiredData = new ConcurrentHashMap<String, ConcurrentMap<String, Object>>(0);

	private ConcurrentHashMap<String, ConcurrentMap<String, Object>> noExpiredData = new ConcurrentHashMap<String, ConcurrentMap<String, Object>>(0);

	@Override
	public synchronized void put(String category, String key, Object value, long expireTime) {
		if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
			return;
		}
		// A non-positive lifetime stores nothing and leaves any existing entry untouched.
		if (expireTime <= 0) {
			return;
		}
		Map<String, Object> multiKeyValueMap = new HashMap<String, Object>(0);
		multiKeyValueMap.put(key, value);
		putMulti(category, multiKeyValueMap, expireTime);
	}

	@Override
	public synchronized void putMulti(String category, Map<String, Object> multiKeyValueMap, long expireTime) {
		if (StringUtils.isEmpty(category)) {
			return;
		}
		if (expireTime <= 0) {
			return;
		}
		if (multiKeyValueMap == null || multiKeyValueMap.size() == 0) {
			return;
		}
		ConcurrentMap<String, Object> mayExpiredDataMap = this.getMayExpiredData(category);
		ConcurrentMap<String, Object> noExpiredDataMap = this.getNoExpiredData(category);
		ConcurrentMap<String, Long> expireTimesMap = this.getExpireTimes(category);
		// One deadline is shared by every entry of the call; e.g. expireTime 5000 at clock
		// 1,000,000 gives 1,005,000.
		long maxExpireTime = System.currentTimeMillis() + expireTime;
		for (Map.Entry<String, Object> entry : multiKeyValueMap.entrySet()) {
			// A null value stores no value: the key then reads as null, as after a remove.
			if (entry.getValue() == null) {
				this.removeSingle(category, entry.getKey());
				continue;
			}
			mayExpiredDataMap.put(entry.getKey(), entry.getValue());
			expireTimesMap.put(entry.getKey(), maxExpireTime);
			// Without this, once the timed entry expired and was dropped, a later getValue would
			// fall through to an older non-expiring value for the key.
			noExpiredDataMap.remove(entry.getKey());
		}
	}

	@Override
	public synchronized void put(String category, String key, Object value) {
		if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
			return;
		}
		ConcurrentMap<String, Object> mayExpiredDataMap = this.getMayExpiredData(category);
		ConcurrentMap<String, Long> expireTimesMap = this.getExpireTimes(category);
		ConcurrentMap<String, Object> noExpiredDataMap = this.getNoExpiredData(category);
		// Any timed entry for the key is dropped first, so the new value becomes permanent and no
		// deadline is consulted for it.
		if (mayExpiredDataMap.containsKey(key)) {
			mayExpiredDataMap.remove(key);
			expireTimesMap.remove(key);
		}
		// A null value stores no value: the key then reads as null, as after a remove.
		if (value == null) {
			noExpiredDataMap.remove(key);
		} else {
			noExpiredDataMap.put(key, value);
		}
	}

	@Override
	public synchronized void putMulti(String category, Map<String, Object> multiKeyValueMap) {
		if (StringUtils.isEmpty(category)) {
			return;
		}
		if (multiKeyValueMap == null || multiKeyValueMap.size() == 0) {
			return;
		}
		for (Map.Entry<String, Object> entry : multiKeyValueMap.entrySet()) {
			// Each entry goes through the single put, so entries with an empty key are skipped one
			// by one instead of rejecting the whole map.
			this.put(category, entry.getKey(), entry.getValue());
		}
	}

	@Override
	public synchronized Object getValue(String category, String key) {
		if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
			return null;
		}
		ConcurrentMap<String, Object> mayExpiredDataMap = this.getMayExpiredData(category);
		ConcurrentMap<String, Long> expireTimesMap = this.getExpireTimes(category);
		ConcurrentMap<String, Object> noExpiredDataMap = this.getNoExpiredData(category);
		Object value = null;
		// The timed map is checked first and the deadline must be strictly later than now, so with
		// deadline 1,005,000 a read at 1,005,000 already misses, removes the entry and returns
		// null.
		if (mayExpiredDataMap.containsKey(key)) {
			long expireTime = expireTimesMap.get(key);
			long currentTime = System.currentTimeMillis();
			if (expireTime > currentTime) {
				value = mayExpiredDataMap.get(key);
			} else {
				mayExpiredDataMap.remove(key);
				expireTimesMap.remove(key);
			}
		} else {
			value = noExpiredDataMap.get(key);
		}
		return value;
	}

	@Override
	public synchronized Map<String, Object> getValueMulti(String category, String... keys) {
		Map<String, Object> result = new HashMap<String, Object>(0);
		// Every non-empty key gets an entry in the result, with null for keys that are missing or
		// expired, so the result size says nothing about hits.
		for (String key : keys) {
			if (StringUtils.isNotEmpty(key)) {
				result.put(key, getValue(category, key));
			}
		}
		return result;
	}

	@Override
	public Map<String, Object> getValueByPattern(String category, String keyPattern) {
		Map<String, Object> result = null;
		if (StringUtils.isEmpty(category)) {
			return result;
		}
		// An empty or null pattern becomes "", and String.matches needs the whole key to match, so
		// only an empty key would qualify; e.g. "user_.*" matches "user_1", while "user" matches
		// only "user".
		String pattern = "";
		if (StringUtils.isNotEmpty(keyPattern)) {
			pattern = keyPattern;
		}
		result = new HashMap<String, Object>(0);
		ConcurrentMap<String, Object> mayExpiredDataMap = this.getMayExpiredData(category);
		ConcurrentMap<String, Object> noExpiredDataMap = this.getNoExpiredData(category);
		// The loop walks a merged copy rather than the live maps because getValue may remove
		// expired keys while it runs; such keys still appear in the result, with null.
		ConcurrentMap<String, Object> allDataMap = new ConcurrentHashMap<String, Object>(0);
		allDataMap.putAll(noExpiredDataMap);
		allDataMap.putAll(mayExpiredDataMap);
		for (Map.Entry<String, Object> entry : allDataMap.entrySet()) {
			 if (entry.getKey().matches(pattern)) {
				 result.put(entry.getKey(), this.getValue(category, entry.getKey()));
			 }
		}
		return result;
	}

	@Override
	public synchronized void remove(String category, String... keys) {
		for (String key : keys) {
			this.removeSingle(category, key);
		}
	}

	/**
	 * Deletes the key from all three maps of the category; an empty category or key is ignored,
	 * which also makes remove skip such keys.
	 */
	private synchronized void removeSingle(String category, String key) {
		if (StringUtils.isEmpty(category) || StringUtils.isEmpty(key)) {
			return;
		}
		ConcurrentMap<String, Object> mayExpiredDataMap = this.getMayExpiredData(category);
		ConcurrentMap<String, Long> expireTimesMap = this.getExpireTimes(category);
		ConcurrentMap<String, Object> noExpiredDataMap = this.getNoExpiredData(category);
		if (mayExpiredDataMap.containsKey(key)) {
			mayExpiredDataMap.remove(key);
			expireTimesMap.remove(key);
		}
		noExpiredDataMap.remove(key);
	}

	@Override
	public void removeByPattern(String category, String keyPattern) {
		if (StringUtils.isEmpty(category)) {
			return;
		}
		// Unlike getValueByPattern, an empty pattern here means every key, so the whole category
		// is cleared.
		if (StringUtils.isEmpty(keyPattern)) {
			this.clear(category);
			return;
		}
		ConcurrentMap<String, Object> mayExpiredDataMap = this.getMayExpiredData(category);
		ConcurrentMap<String, Object> noExpiredDataMap = this.getNoExpiredData(category);
		ConcurrentMap<String, Object> allDataMap = new ConcurrentHashMap<String, Object>(0);
		allDataMap.putAll(noExpiredDataMap);
		allDataMap.putAll(mayExpiredDataMap);
		for (Map.Entry<String, Object> entry : allDataMap.entrySet()) {
			 if (entry.getKey().matches(keyPattern)) {
				 this.removeSingle(category, entry.getKey());
			 }
		}
	}

	@Override
	public synchronized void clear(String category) {
		// An empty or null category drops every category at once; otherwise the category's three
		// inner maps are discarded together.
		if (StringUtils.isEmpty(category)) {
			mayExpiredData.clear();
			expireTimes.clear();
			noExpiredData.clear();
		} else {
			mayExpiredData.remove(category);
			expireTimes.remove(category);
			noExpiredData.remove(category);
		}
	}

	/**
	 * Creates and registers the category's map on first use, so the result is never null and
	 * writes to it are seen by later lookups.
	 */
	private synchronized ConcurrentMap<String, Object> getMayExpiredData(String category) {
		ConcurrentMap<String, Object> mayExpiredDataMap = mayExpiredData.get(category);
		if (mayExpiredDataMap == null) {
			mayExpiredDataMap = new ConcurrentHashMap<String,Object>(0);
			mayExpiredData.put(category, mayExpiredDataMap);
		}
		return mayExpiredDataMap;
	}

	private synchronized ConcurrentMap<String, Long> getExpireTimes(String category) {
		ConcurrentMap<String, Long> expireTimesMap = expireTimes.get(category);
		if (expireTimesMap == null) {
			expireTimesMap = new ConcurrentHashMap<String,Long>(0);
			expireTimes.put(category, expireTimesMap);
		}
		return expireTimesMap;
	}

	private synchronized ConcurrentMap<String, Object> getNoExpiredData(String category) {
		ConcurrentMap<String, Object> noExpiredDataMap = noExpiredData.get(category);
		if (noExpiredDataMap == null) {
			noExpiredDataMap = new ConcurrentHashMap<String,Object>(0);
			noExpiredData.put(category, noExpiredDataMap);
		}
		return noExpiredDataMap;
	}

}
