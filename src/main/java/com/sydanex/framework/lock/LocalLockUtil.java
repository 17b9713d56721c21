/*
 * Static shortcuts that use the LocalLockManager singleton's fair lock for a key directly,
 * bypassing DistributedLockManagerFactory, so they work whether or not its init has run. An empty
 * or null key, as tested by commons-lang3 StringUtils.isEmpty, makes each method return at once,
 * with false from the boolean ones. Lock and unlock must use the same key to reach the same lock
 * object.
 */
package com.sydanex.framework.lock;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class LocalLockUtil {
    public static void unlock(String key){
        if(StringUtils.isEmpty(key)){return;}
        // Ends either a direct hold or a lease held by the calling thread.
        LocalLockManager.getInstance().getFairLock(key).unlock();
    }

    public static void lock(String key){
        if(StringUtils.isEmpty(key)){return;}
        LocalLockManager.getInstance().getFairLock(key).lock();
    }

    /**
     * 尝试获取锁，不等待
     * @param key
     * @return
     */
    public static boolean trylock(String key){
        if(StringUtils.isEmpty(key)){return false;}
        return LocalLockManager.getInstance().getFairLock(key).trylock();
    }

    /**
     * 尝试获取锁，最多等待指定时间
     * @param wait 获取锁的等待时间，超时后没有获取到锁则返回false
     * @param unit 时间单位
     * @return
     */
    public static boolean trylock(String key,long wait,TimeUnit unit){
        if(StringUtils.isEmpty(key)){return false;}
        return LocalLockManager.getInstance().getFairLock(key).trylock(wait,unit);
    }

    /**
     * 尝试获取锁，获取到锁后超过leaseTime自动释放
     * @param wait 获取锁的等待时间，超时后没有获取到锁则返回false
     * @param leaseTime 获取到锁之后，超过该时间自动释放锁
     * @param unit 时间单位
     * @return
     */
    public static boolean trylock(String key,long wait,long leaseTime,TimeUnit unit){
        if(StringUtils.isEmpty(key)){return false;}
        // A successful leased lock is ended by unlock on the same key from the same thread, or
        // ends by itself after leaseTime.
        return LocalLockManager.getInstance().getFairLock(key).trylock(wait,leaseTime,unit);
    }

    public static boolean isHeldByCurrentThread(String key){
        if(StringUtils.isEmpty(key)){return false;}
        // Also true while this thread holds a live lease from the leased trylock.
        return LocalLockManager.getInstance().getFairLock(key).isHeldByCurrentThread();
    }
}
