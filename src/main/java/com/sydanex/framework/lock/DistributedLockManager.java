/*
 * Hands out locks by key, in a plain or a fair variant.
 */
package com.sydanex.framework.lock;

public interface DistributedLockManager {
    FrameworkLock getLock(String lockKey);
    FrameworkLock getFairLock(String lockKey);
}
