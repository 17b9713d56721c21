/*
 * Keeps a commons-pool2 pool of FTPClient connections, created by an FtpClientFactory from the
 * given config. A daemon Timer calls evict on that pool one second after construction and then
 * again every configured interval. Callers borrow and return clients through this wrapper, and
 * call close when done, which stops the timer before it closes the pool.
 */
package com.sydanex.framework.ftp;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.pool2.impl.GenericObjectPool;

public class FtpClientPool {

    private FtpClientFactory clientFactory;

    private GenericObjectPool<FTPClient> pool;

    Timer timer = new Timer(true); //创建一个Timer对象，后台线程不阻止JVM退出

    public GenericObjectPool<FTPClient> getPool() {
        return pool;
    }

    public FtpClientFactory getClientFactory() {
        return clientFactory;
    }

    public FtpClientPool(FtpPoolConfig cfg) {
        clientFactory = new FtpClientFactory(cfg);
        pool = new GenericObjectPool<FTPClient>(clientFactory, clientFactory.getFtpPoolConfig());
        pool.setTestWhileIdle(true);
        final long POOL_EVICT_INTERVAL = clientFactory.getFtpPoolConfig().getPoolEvictInterval();
        // Timer.schedule throws IllegalArgumentException if the configured interval is zero or
        // negative. An eviction error is only printed, so the timer keeps running.
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    pool.evict();
                } catch(Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, 1000, POOL_EVICT_INTERVAL);// 当执行时间(delay)到了之后，
        // 之后每个固定时间x执行一次
    }

    /**
     * 停止定时清理并关闭连接池
     */
    public void close() {
        timer.cancel();
        pool.close();
    }

    public FTPClient borrowObject() throws Exception {
        return pool.borrowObject();
    }

    public void returnObject(FTPClient ftpClient) {
        if (ftpClient != null) {
            pool.returnObject(ftpClient);
        }
    }
}
