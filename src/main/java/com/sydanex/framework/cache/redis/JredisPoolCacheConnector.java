/*
 * Creates and keeps one Jedis connection pool from a connector's "host:port" address, optional
 * password and Properties-format pool settings, and checks it with a PING. buildConnectionObj
 * merges defaults with the custom settings, copies each "redis."-prefixed value onto the
 * JedisPoolConfig field of the same name by reflection, and stores the pool in a field that later
 * calls return as is. test obtains the pool through getConnectionObj when none exists yet, and
 * reports any failure as code 500 with a message instead of throwing.
 */
package com.sydanex.framework.cache.redis;

import com.sydanex.framework.core.cache.connector.AbstractCacheConnector;
import com.sydanex.framework.core.cache.connector.CacheConnectorInfoObj;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.obj.ResultReturnT;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.FieldReflectionUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.springframework.util.ReflectionUtils;
import org.springframework.util.ReflectionUtils.FieldCallback;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class JredisPoolCacheConnector extends AbstractCacheConnector {

	public static Logger logger = LoggerFactory.getLogger(JredisPoolCacheConnector.class);

	private JedisPool jedisPool;

	public JredisPoolCacheConnector() {

	}

	@Override
	public Object buildConnectionObj(CacheConnectorInfoObj cacheConnectorObj) {
		// Once built, the pool is returned even if different connector info is passed in.
		if (jedisPool != null)
			return jedisPool;
		String address = cacheConnectorObj.getConnAddr();
		if (StringUtils.isEmpty(address)) {
			address = "";
		}
		// E.g. "h:6379" gives host "h" and port "6379"; without a colon the port is empty and null
		// is returned below.
		String[] addressParts = address.split(":");
		final String hostIp = addressParts[0];
		final String hostPort = addressParts.length > 1 ? addressParts[1] : "";

		if (StringUtils.isEmpty(hostIp) || StringUtils.isEmpty(hostPort)) {
			return null;
		}
		String password = cacheConnectorObj.getConnAuthInfo();
		// An empty password becomes null so the pool connects without authentication.
		if (StringUtils.isEmpty(password))
			password = null;

		String poolConfigString = cacheConnectorObj.getConnConfInfo();
		if (StringUtils.isEmpty(poolConfigString))
			poolConfigString = "";

		/**
		 * 连接池配置解析
		 */
		Properties props = getDefaultProperties();

		Properties customProps = new Properties();
		try {
			// A load failure is swallowed, so the defaults still apply.
			customProps.load(new ByteArrayInputStream(poolConfigString.getBytes()));
		} catch (Exception e) {

		}
		props.putAll(customProps);

		final JedisPoolConfig config = new JedisPoolConfig();

		// Walks the fields of JedisPoolConfig and its superclasses; field maxIdle, for instance,
		// takes "redis.maxIdle", and keys naming no field are ignored.
		ReflectionUtils.doWithFields(config.getClass(), new FieldCallback() {

			@Override
			public void doWith(final Field fieldItem) throws IllegalArgumentException, IllegalAccessException {
				String propertyKeyName = new StringBuilder("redis.").append(fieldItem.getName()).toString();
				if (props.containsKey(propertyKeyName)) {
					try {
						Object valueObj = FieldReflectionUtil.parseValue(fieldItem.getType(), props.getProperty(propertyKeyName));
						fieldItem.setAccessible(true);
						fieldItem.set(config, valueObj);
					} catch (IllegalAccessException e) {
						throw new ProgramException(e);
					}
				}
			}
		});

		// 10000 is the connection timeout in milliseconds; a non-numeric port makes parseInt throw
		// NumberFormatException.
		jedisPool = new JedisPool(config, hostIp, Integer.parseInt(hostPort), 10000, password);
		return jedisPool;
	}

	/**
	 * Defaults: at most 300 connections and 200 idle ones, 10 seconds to wait when borrowing, and
	 * a check on each borrowed connection; custom settings override them key by key.
	 */
	private Properties getDefaultProperties() {
		Properties props = new Properties();

		props.put("redis.maxTotal", "300");
		props.put("redis.maxIdle", "200");
		props.put("redis.maxWaitMillis", "10000");
		props.put("redis.testOnBorrow", "true");

		return props;
	}

	@Override
	public ResultReturnT<String> test() {
		ResultReturnT<String> result = ResultReturnT.SUCCESS();
		Jedis jedis = null;
		try {
			if (jedisPool == null) {
				jedisPool = (JedisPool) this.getConnectionObj();
			}
			jedis = jedisPool.getResource();
			String data = jedis.ping();
			result.setMsg("缓存服务正常");
			result.setData(data);
		} catch (Exception e) {
			logger.error(new StringBuilder("通过标识为").append(this.getConnectorMark()).append("的JredisPool连接器test缓存失败:").append(e.getMessage()).toString());
			result.setCode(500);
			result.setMsg(new StringBuilder("通过标识为").append(this.getConnectorMark()).append("的JredisPool连接器test缓存失败:").append(e.getMessage()).toString());
			return result;
		} finally {
			if (jedis != null) {
				jedisPool.returnBrokenResource(jedis);
				jedis = null;
			}
		}
		return result;
	}

}
