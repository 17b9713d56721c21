/*
 * Static shortcuts that map a string key to the fair lock from the manager chosen by
 * DistributedLockManagerFactory and call the matching FrameworkLock method. An empty key makes
 * each method do nothing, returning false from the boolean ones. The factory's init must have run
 * first.
 */
package com.sydanex.framework.lock;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.concurrent.TimeUnit;

public class DistributedLockUtil {
    public static void lock(String key){
        if(StringUtils.isEmpty(key)){return;}
        // The manager is asked on every call; with LocalLockManager the same key yields the same
        // lock object, so lock and unlock on one key pair up.
        DistributedLockManagerFactory.getDistributedLockManager().getFairLock(key).lock();
    }

    public static boolean trylock(String key){
        if(StringUtils.isEmpty(key)){return false;}
        return DistributedLockManagerFactory.getDistributedLockManager().getFairLock(key).trylock();
    }
    public static boolean trylock(String key, long wait, TimeUnit unit){
        if(StringUtils.isEmpty(key)){return false;}
        return DistributedLockManagerFactory.getDistributedLockManager().getFairLock(key).trylock(wait,unit);
    }
    public static boolean trylock(String key,long wait,long leaseTime,TimeUnit unit){
        if(StringUtils.isEmpty(key)){return false;}
        return DistributedLockManagerFactory.getDistributedLockManager().getFairLock(key).trylock(wait,leaseTime,unit);
    }
    public static void unlock(String key){
        if(StringUtils.isEmpty(key)){return;}
        // Must be called with the key used to lock, since only that key reaches the same lock.
        DistributedLockManagerFactory.getDistributedLockManager().getFairLock(key).unlock();
    }
    public static boolean isHeldByCurrentThread(String key){
        if(StringUtils.isEmpty(key)){return false;}
        return DistributedLockManagerFactory.getDistributedLockManager().getFairLock(key).isHeldByCurrentThread();
    }
    public static boolean isLocked(String key){
        if(StringUtils.isEmpty(key)){return false;}
        return DistributedLockManagerFactory.getDistributedLockManager().getFairLock(key).isLocked();
    }
}
