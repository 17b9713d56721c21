/*
 * Lock contract shared by local and distributed managers: blocking, non-blocking, timed and leased
 * acquisition, release, and status checks.
 */
package com.sydanex.framework.lock;

import java.util.concurrent.TimeUnit;

public interface FrameworkLock {
    void lock();
    boolean trylock();
    boolean trylock(long waitTime,TimeUnit unit);
    boolean trylock(long waitTime,long leaseTime,TimeUnit unit);
    void unlock();
    boolean isHeldByCurrentThread();
    boolean isLocked();
}
