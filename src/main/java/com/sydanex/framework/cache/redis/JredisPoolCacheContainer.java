/*
 * Redis-backed cache container: every entry lives under a string key "cacheName::key", and both
 * keys and values go through JacksonSerializerUtil before reaching Redis over connections borrowed
 * from a JedisPool. The pool is taken from the connector registered under the connection mark when
 * setConnMark runs, so that must happen, through the two-argument constructor or the setter,
 * before any read or write. Each read, write and delete borrows one connection, hands it back as
 * broken on a JedisConnectionException and as healthy otherwise, and logs connection failures
 * instead of throwing them. Bulk operations send commands through a pipeline and sync every 10000
 * keys.
 */
package com.sydanex.framework.cache.redis;

import com.sydanex.framework.core.cache.connector.CacheConnector;
import com.sydanex.framework.core.cache.connector.CacheConnectorManager;
import com.sydanex.framework.core.cache.connector.CacheConnectorManagerFactory;
import com.sydanex.framework.core.cache.container.AbstractCacheContainer;
import com.sydanex.framework.core.cache.container.KeyPatternClearAble;
import com.sydanex.framework.core.cache.key.MultiKeys;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class JredisPoolCacheContainer extends AbstractCacheContainer implements KeyPatternClearAble {

	public static Logger logger = LoggerFactory.getLogger(JredisPoolCacheContainer.class);

	/**
	 * Stays null until setConnMark runs; every cache operation borrows its connection from it.
	 */
	private JedisPool jedisPool;

	public JredisPoolCacheContainer() {
		super();
	}

	/**
	 * setConnMark resolves the pool at once, so a mark with no registered connector makes
	 * construction throw ProgramException.
	 */
	public JredisPoolCacheContainer(String cacheName, String connMark) {
		super();
		setName(cacheName);
		setConnMark(connMark);
	}

	/**
	 * expireTime is in milliseconds, as PSETEX takes it; the built key string and the value both
	 * pass through JacksonSerializerUtil.serialize, so lookups must build and serialize keys the
	 * same way to match.
	 */
	@Override
	public void put(Object key, Object value, long expireTime) {

		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			jedis.psetex(JacksonSerializerUtil.serialize(this.getCacheRealKey(key)), expireTime, JacksonSerializerUtil.serialize(value));
		} catch (JedisConnectionException e) {
			// Marking the connection broken and nulling it keeps the finally block from also
			// returning it as healthy.
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
			logger.error("{}写入缓存容器失败:{}", getCacheRealKey(key), e.getMessage());

		} finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	@Override
	public void put(Object key, Object value) {

		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			jedis.set(JacksonSerializerUtil.serialize(getCacheRealKey(key)),JacksonSerializerUtil.serialize(value));
		} catch (JedisConnectionException e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
			logger.error("{}写入缓存容器失败:{}", getCacheRealKey(key), e.getMessage());
		} finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	@Override
	public Object getValue(Object key) {
		byte[] byteData = null;
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			// A connection failure leaves byteData null, the same as a missing key.
			byteData = jedis.get(JacksonSerializerUtil.serialize(getCacheRealKey(key)));
		} catch (JedisConnectionException e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
			logger.error("从缓存容器读取{}失败:{}", getCacheRealKey(key), e.getMessage());
		} finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}
		return JacksonSerializerUtil.deserialize(byteData);
	}

	@Override
	public void remove(Object key) {
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			// This null check runs after a connection is borrowed; the early return still passes
			// through the finally that hands it back.
			if (key == null)
				return;
			// Each non-null member of a MultiKeys is deleted by its own DEL; a null key array
			// deletes nothing.
			if (key instanceof MultiKeys) {
				Object[] keys = ((MultiKeys) key).getKeys();
				if (keys == null)
					return;
				for (Object keyObj : keys) {
					if (keyObj != null)
						jedis.del(JacksonSerializerUtil.serialize(getCacheRealKey(keyObj)));
				}
			} else {
				jedis.del(JacksonSerializerUtil.serialize(getCacheRealKey(key)));
			}
		} catch (JedisConnectionException e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
			logger.error("从缓存容器删除{}失败:{}", getCacheRealKey(key), e.getMessage());
		} finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	@Override
	public void clear() {
		// Passes the prefix "name::", e.g. "user::" for container "user", so the whole container
		// is targeted.
		this.clearByKeyPattern(new StringBuilder(String.valueOf(getName())).append("::").toString());
	}

	/**
	 * Resolves the pool eagerly from CacheConnectorManager; a missing manager or connector throws
	 * ProgramException, and the connector's connection object must be a JedisPool for the cast to
	 * succeed.
	 */
	@Override
	public void setConnMark(String connMark) {
		super.setConnMark(connMark);
		// 这里默认采用从CacheConnectorManager中获取
		CacheConnectorManager connectorManager = CacheConnectorManagerFactory.getcacheConnectorManager();
		if (connectorManager == null)
			throw new ProgramException("connectorManager不能为空，请确保CacheConnectorManager是否初始化成功");
		CacheConnector connector = connectorManager.getCacheConnector(connMark);
		if (connector == null)
			throw new ProgramException(new StringBuilder("未能获取到标识为").append(connMark).append("的connector").toString());
		this.jedisPool = (JedisPool) connector.getConnectionObj();
	}

	/**
	 * 获取缓存容器里面的缓存key,格式为"容器名::key",容器中的key设置为了string字符串形式,
	 * 如果调用方传入的key不为string类型,这里会调用json序列化后做为缓存key
	 */
	private String getCacheRealKey(Object key) {
		// E.g. container "user" with key "a" gives "user::a"; a null container name gives
		// "null::a".
		return new StringBuilder(String.valueOf(super.getName())).append("::").append(key instanceof String ? key.toString() : JacksonSerializerUtil.serialize2Utf8String(key)).toString();
	}

	/**
	 * Builds the key text without the container prefix: ("m", "a") gives "m::a", an empty matcher
	 * gives just "a", and non-string keys become JSON text; a null key throws ProgramException.
	 */
	@Override
	public Object encode(String matcher, Object key) {
		if (key == null)
			throw new ProgramException("key不能为null");
		String keyString = "";
		if (StringUtils.isNotEmpty(matcher)) {
			keyString = new StringBuilder(matcher).append("::").append(key instanceof String ? key.toString() : JacksonSerializerUtil.serialize2Utf8String(key)).toString();
		} else {
			keyString = key instanceof String ? key.toString() : JacksonSerializerUtil.serialize2Utf8String(key);
		}
		return keyString;
	}

	/**
	 * Reverses encode: non-string keys come back unchanged, a leading "matcher::" is stripped, an
	 * empty remainder gives null, and otherwise the remainder is returned either as the object it
	 * decodes to or as the plain string.
	 */
	@Override
	public Object decode(String matcher, Object key) {
		if (key == null)
			throw new ProgramException("key不能为null");
		Object result = null;
		if (key instanceof String == false) {
			result = key;
		} else {
			if (StringUtils.isEmpty(((String) key)))
				return null;
			String tempKey = (String) key;
			// E.g. with matcher "m", "m::a" becomes "a", while "x::a" is kept whole.
			if (StringUtils.isNotEmpty(matcher) && tempKey.startsWith(matcher + "::")) {
				tempKey = tempKey.substring(matcher.length() + 2);
			}

			if (StringUtils.isEmpty(tempKey)) {
				return null;
			} else {
				try {
					// Falls back to the raw string when it is not valid JSON, decodes to null or
					// decodes to a key that encode writes otherwise.
					result = JacksonSerializerUtil.deserializeFromUtf8String(tempKey);
				} catch (Exception e) {
				}
				if (result == null || !tempKey.equals(encode(null, result))) {
					result = tempKey;
				}
			}
		}
		return result;
	}

	/**
	 * KEYS scans the whole keyspace for the serialized pattern plus "**" in one call; the matches
	 * are then deleted in DELs of up to 10000 keys, each synced before the next.
	 */
	private void clearByKeyPattern(String keyPattern) {
		if (StringUtils.isEmpty(keyPattern))
			return;
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			Set<byte[]> keyset = jedis.keys(JacksonSerializerUtil.serialize(new StringBuilder(keyPattern).append("**").toString()));
			if (keyset != null && keyset.size() > 0) {
				Pipeline pipelined = jedis.pipelined();
				try {
					List<byte[]> list = new ArrayList<byte[]>(keyset);
					int batchSize = 10000;
					// subList is a view, so clearing it drops those keys from list; e.g. 25000
					// keys are deleted as 10000, 10000, then the last 5000 below.
					while (list.size() > batchSize) {
						List<byte[]> batch = list.subList(0, batchSize);
						pipelined.del(batch.toArray(new byte[][]{}));
						pipelined.sync();
						batch.clear();
					}
					if (list.size() > 0) {
						pipelined.del(list.toArray(new byte[][]{}));
						pipelined.sync();
						list.clear();
					}
				} finally {
					try {
						// Close errors are printed and swallowed so the connection is still handed
						// back to the pool.
						pipelined.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JedisConnectionException e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
			logger.error("容器缓存清除失败:{}", e.getMessage());
		} finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	@Override
	public void clear(String keyPattern) {
		// Builds the prefix "name::keyPattern::", matching keys made by encode(keyPattern, k)
		// inside this container; e.g. container "user" and pattern "a" give "user::a::", and a
		// null pattern gives "user::::".
		String pattern = new StringBuilder(String.valueOf(getName())).append("::").append(keyPattern == null ? "" : keyPattern).append("::").toString();
		this.clearByKeyPattern(pattern);
	}

	/**
	 * 一次性批量设置的键值对数据量太大时，客户端可能出现内存溢出，所以这里取子集分批做批量设置操作，
	 * 每批10000个元素
	 */
	@Override
	public void putMulti(Map<? extends Object, ? extends Object> multiKeyValueMap) {
		// Null or empty input borrows no connection.
		if (multiKeyValueMap == null || multiKeyValueMap.size() == 0)
			return;
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			Pipeline pipelined = jedis.pipelined();
			int batchSize = 10000;// 每批一万个，超此数目自动提交
			try {
				int count = 0;
				for (Entry<? extends Object, ? extends Object> entry : multiKeyValueMap.entrySet()) {
					Object key = entry.getKey();
					Object value = entry.getValue();
					pipelined.set(JacksonSerializerUtil.serialize(getCacheRealKey(key)), JacksonSerializerUtil.serialize(value));
					count++;
					// E.g. 25000 entries sync after 10000 and after 20000, and the last 5000 sync
					// below.
					if (count == batchSize) {
						pipelined.sync();
						count = 0;
					}
				}
				if (count > 0) {// 遗漏的
					pipelined.sync();
				}
			} finally {
				try {
					pipelined.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JedisConnectionException e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
			logger.error("批量设置缓存失败:{}", e.getMessage());
		} finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}
	}

	/**
	 * Same batching as the other putMulti, but each entry is written with PSETEX and expireTime in
	 * milliseconds.
	 */
	@Override
	public void putMulti(Map<? extends Object, ? extends Object> multiKeyValueMap, long expireTime) {
		if (multiKeyValueMap == null || multiKeyValueMap.size() == 0)
			return;
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			Pipeline pipelined = jedis.pipelined();
			int batchSize = 10000;// 每批一万个，超此数目自动提交
			try {
				int count = 0;
				for (Entry<? extends Object, ? extends Object> entry : multiKeyValueMap.entrySet()) {
					Object key = entry.getKey();
					Object value = entry.getValue();
					pipelined.psetex(JacksonSerializerUtil.serialize(getCacheRealKey(key)), expireTime, JacksonSerializerUtil.serialize(value));
					count++;
					if (count == batchSize) {
						pipelined.sync();
						count = 0;
					}
				}
				if (count > 0) {// 遗漏的
					pipelined.sync();
				}
			} finally {
				try {
					pipelined.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JedisConnectionException e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
			logger.error("批量设置缓存失败:{}", e.getMessage());
		} finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}

	}

	@Override
	public Map<Object, Object> getValueMulti(Object... keys) {
		// Null or no keys give null, not an empty map; after a connection failure the returned map
		// may be empty or only partly filled.
		if (keys == null || keys.length == 0)
			return null;
		Map<Object, Object> result = new HashMap<Object, Object>(0);
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			Pipeline pipelined = jedis.pipelined();
			int batchSize = 10000;// 每批一万个，超此数目自动提交
			List<Response<List<byte[]>>> responseList = new ArrayList<Response<List<byte[]>>>(0);
			try {
				List<byte[]> keyList = new ArrayList<byte[]>(0);
				// Batches keep the key order and MGET answers one value per key in order, with
				// null for a missing key, so the flattened valueList lines up index by index with
				// keys.
				for (Object key : keys) {
					keyList.add(JacksonSerializerUtil.serialize(getCacheRealKey(key)));
					if (keyList.size() == batchSize) {
						// A Response can be read only after sync, so values are collected once all
						// batches are done.
						Response<List<byte[]>> response = pipelined.mget(keyList.toArray(new byte[][]{}));
						responseList.add(response);
						pipelined.sync();
						keyList.clear();
					}
				}
				if (keyList.size() > 0) {// 遗漏的
					Response<List<byte[]>> response = pipelined.mget(keyList.toArray(new byte[][]{}));
					responseList.add(response);
					pipelined.sync();
					keyList.clear();
				}
			} finally {
				try {
					pipelined.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			List<byte[]> valueList = new ArrayList<byte[]>(0);
			for (Response<List<byte[]>> response : responseList) {
				valueList.addAll(response.get());
			}
			for (int i = 0; i < keys.length; i++) {
				// Duplicate keys collapse into one map entry.
				result.put(keys[i], JacksonSerializerUtil.deserialize(valueList.get(i)));
			}

		} catch (JedisConnectionException e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
			logger.error("批量获取缓存失败:{}", e.getMessage());
		} finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}
		return result;
	}

	/**
	 * Deletes in DELs of up to 10000 keys, batched like getValueMulti; null or empty input does
	 * nothing.
	 */
	@Override
	public void removeMulti(Object... keys) {
		if (keys == null || keys.length == 0)
			return;
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			Pipeline pipelined = jedis.pipelined();
			int batchSize = 10000;// 每批一万个，超此数目自动提交
			try {
				List<byte[]> keyList = new ArrayList<byte[]>(0);
				for (Object key : keys) {
					keyList.add(JacksonSerializerUtil.serialize(getCacheRealKey(key)));
					if (keyList.size() == batchSize) {

						pipelined.del(keyList.toArray(new byte[][]{}));
						pipelined.sync();
						keyList.clear();
					}
				}
				if (keyList.size() > 0) {// 遗漏的
					pipelined.del(keyList.toArray(new byte[][]{}));
					pipelined.sync();
					keyList.clear();
				}
			} finally {
				try {
					pipelined.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JedisConnectionException e) {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
			logger.error("批量删除缓存失败:{}", e.getMessage());
		} finally {
			if (jedis != null) {
				jedisPool.returnResource(jedis);
			}
		}
	}

}
