/*
 * Adds a fail-fast pause around Jedis connection creation. While the feature is enabled,
 * RuntimeException failures from the parent's getConnection are counted, and once they exceed
 * maxConnectErrorCount every call fails at once for maxWaitTimeForNextGetConnectionFromPool
 * milliseconds without contacting Redis. The first check after that window clears the flag and the
 * count, and a real connection is tried again. Any successful connection resets the count to zero,
 * so only consecutive failures add up.
 */
package com.sydanex.framework.spring.cache.redis.connection;

import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;

/**
 * <p>自定义的spring redis连接工厂类</p>
 * <p>增加了：1) 由于连接redis失败导致不断重连次数控制</p>
 */
public class CustomJedisConnectionFactory extends JedisConnectionFactory {

    /** 最大连续连接错误数 */
    private int maxConnectErrorCount=50;
    /** 暂停获取连接的最大等待间隔时间（单位毫秒数） */
    private long maxWaitTimeForNextGetConnectionFromPool=60000L;
    /** 是否启用连接错误控制功能 */
    private boolean enableWait=false;

    /** 当前连接错误次数 */
    private volatile int currentConnectErrorCount=0;
    /** 开始等待时间 */
    private long startWaitTime=0L;
    /** 是否需要等待 */
    private boolean isNeedWait=false;

    /**
     * {@inheritDoc}
     * 增加连接失败次数控制
     * @see JedisConnectionFactory#getConnection()
     */
    @Override
    public RedisConnection getConnection() {
        // The check runs before the parent is called, so during the wait window no connection
        // attempt is made and these refusals are not counted as errors.
        if(enableWait && checkIfNeedWait()) {
            throw new RuntimeException("Cannot get Jedis connection please hold on!");
        }
        try {
            RedisConnection redisConnection = super.getConnection();
            //执行到这行说明，连接没有异常，将错误次数重置为0
            currentConnectErrorCount=0;
            return redisConnection;
        }catch (RuntimeException e) {
            // Failures are counted only while the feature is enabled; the original exception is
            // rethrown either way.
            if(enableWait) {
                //记录连接redis服务失败次数
                countConnectError();
            }
            //继续抛出运行时异常
            throw e;
        }
    }

    /**
     * 统计连接错误次数，同时当错误次数累计超过指定的次数最大阀值时，重置（等待）开始时间，启动等待连接标识
     */
    private synchronized void countConnectError() {
        //连接错误次数加1
        this.currentConnectErrorCount++;
        //当连接错误次数大于最大连接错误次数允许值
        if(this.currentConnectErrorCount>this.maxConnectErrorCount) {
            // With the default of 50, the 51st consecutive failure starts the wait. Each later
            // counted failure while still over the limit restarts the window from now.
            isNeedWait=true;
            //开始等待时间，重置为当前操作时间毫秒数
            startWaitTime=System.currentTimeMillis();
        }
    }

    /**
     * 检测是否需要等待(第下一次获取连接)，超过等待时间则重置标识
     * @return 是否需要等待
     */
    private synchronized boolean checkIfNeedWait() {
        //当需要等待且当前操作时间大于等待开始时间+允许的最大等待间隔时间,则将需要等待标识置为false，重置等待开始时间，同时将当前错误次数重置为0
        if(this.isNeedWait && System.currentTimeMillis()>this.maxWaitTimeForNextGetConnectionFromPool+this.startWaitTime) {
            // With the default of 60000 ms, a wait started at time T blocks calls until the first
            // check after T+60000, which reopens them with the count back at zero.
            this.isNeedWait=false;
            startWaitTime=0;
            currentConnectErrorCount=0;
        }
        return this.isNeedWait;
    }

    public int getMaxConnectErrorCount() {
        return maxConnectErrorCount;
    }

    public void setMaxConnectErrorCount(int maxConnectErrorCount) {
        this.maxConnectErrorCount = maxConnectErrorCount;
    }

    public long getMaxWaitTimeForNextGetConnectionFromPool() {
        return maxWaitTimeForNextGetConnectionFromPool;
    }

    public void setMaxWaitTimeForNextGetConnectionFromPool(long maxWaitTimeForNextGetConnectionFromPool) {
        this.maxWaitTimeForNextGetConnectionFromPool = maxWaitTimeForNextGetConnectionFromPool;
    }

    public boolean isEnableWait() {
        return enableWait;
    }

    public void setEnableWait(boolean enableWait) {
        this.enableWait = enableWait;
    }

}
