/*
 * Process-wide singleton that keeps one LocalLock per key and fairness, creating it on first
 * request and returning the same object afterwards. Plain and fair locks share one map under keys
 * prefixed UNFAIR: and FAIR:, so one key yields two separate locks. Both getters are synchronized,
 * so two threads asking for a new key at once get the same lock; an empty key returns null.
 */
package com.sydanex.framework.lock;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LocalLockManager implements DistributedLockManager{
    private Logger logger = LoggerFactory.getLogger(LocalLockManager.class);
    private static LocalLockManager manager;


    private LocalLockManager(){
        super();
    }

    /**
     * Entries are never removed, so the map holds one lock per distinct key and fairness ever
     * requested.
     */
    private ConcurrentMap<String,FrameworkLock> localLockMap  = new ConcurrentHashMap<String, FrameworkLock>(0);

    @Override
    public synchronized FrameworkLock getLock(String lockKey) {
        if(StringUtils.isEmpty(lockKey)){return null;}
        logger.info("获取lock，key:{}",lockKey);
        // The prefix keeps a plain lock apart from the fair lock of the same key.
        FrameworkLock lock = localLockMap.get("UNFAIR:"+ lockKey);  //非公平锁,默认的方式
        if(lock == null){
            lock = new LocalLock(false);
            localLockMap.put("UNFAIR:"+ lockKey, lock);
        }
        return lock;
    }

    @Override
    public synchronized FrameworkLock getFairLock(String lockKey) {
        if(StringUtils.isEmpty(lockKey)){return null;}
        logger.info("获取fair lock，key:{}",lockKey);
        FrameworkLock lock = localLockMap.get("FAIR:"+ lockKey);  //公平锁,内部维护一个队列，等待锁
        if(lock == null){
            lock = new LocalLock(true);
            localLockMap.put("FAIR:"+ lockKey, lock);
        }
        return lock;
    }

    /**
     * The first call creates the instance under the class lock; every later call returns it.
     */
    public static synchronized LocalLockManager getInstance(){
        if(manager == null){
            manager = new LocalLockManager();
        }
        return manager;
    }
}
