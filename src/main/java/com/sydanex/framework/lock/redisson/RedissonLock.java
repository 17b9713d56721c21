/*
 * Adapts a Redisson RLock to the FrameworkLock interface by passing each call straight to the one
 * lock given at construction. The timed trylock variants turn an InterruptedException into false
 * after setting the thread's interrupt flag again, so callers never see a checked exception.
 */
package com.sydanex.framework.lock.redisson;

import com.sydanex.framework.lock.FrameworkLock;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;

/**
 * 基于Redisson RLock的锁，所有操作委托给RLock
 */
public class RedissonLock implements FrameworkLock {

    private RLock rlock;

    public RedissonLock(RLock rlock) {
        this.rlock = rlock;
    }

    @Override
    public void lock() {
        rlock.lock();
    }

    @Override
    public boolean trylock() {
        return rlock.tryLock();
    }

    /**
     * An interrupt while waiting gives false, with the interrupt flag restored.
     */
    @Override
    public boolean trylock(long waitTime, TimeUnit unit) {
        try {
            return rlock.tryLock(waitTime, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Same interrupt handling as the two-argument form; leaseTime goes to RLock as the time after
     * which a lock that is still held is released automatically.
     */
    @Override
    public boolean trylock(long waitTime, long leaseTime, TimeUnit unit) {
        try {
            return rlock.tryLock(waitTime, leaseTime, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void unlock() {
        rlock.unlock();
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return rlock.isHeldByCurrentThread();
    }

    @Override
    public boolean isLocked() {
        return rlock.isLocked();
    }
}
