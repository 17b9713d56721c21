/*
 * Hands out framework locks backed by Redisson. Each call logs the key, asks the injected
 * RedissonClient for a lock of that name and wraps it in a new RedissonLock.
 */
package com.sydanex.framework.lock.redisson;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.lock.DistributedLockManager;
import com.sydanex.framework.lock.FrameworkLock;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基于Redisson的分布式锁实现类
 *
 */
public class RedissonDistributedLockManager implements DistributedLockManager {

	private Logger logger = LoggerFactory.getLogger(RedissonDistributedLockManager.class);
	
	/**
	 * Filled by Spring injection, so the class works only as a Spring bean.
	 */
	@Autowired
	private RedissonClient redissonClient;
	
	@Override
	public FrameworkLock getFairLock(String key) {
		logger.info("获取fair lock，key:{}",key);
		// A Redisson fair lock grants waiting clients in the order they requested it.
		RLock rlock = redissonClient.getFairLock(key);
		return new RedissonLock(rlock);
	}

	@Override
	public FrameworkLock getLock(String key) {
		logger.info("获取lock，key:{}",key);
		RLock rlock = redissonClient.getLock(key);
		return new RedissonLock(rlock);
	}
	
}
