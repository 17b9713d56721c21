/*
 * Checks lock behaviour after the web application has started: the distributed utility on the
 * Redisson manager, the same utility after the factory is made to fall back to LocalLockManager,
 * LocalLockUtil leases, and a bare LocalLock whose waiting thread is interrupted. Ownership is per
 * thread, as isHeldByCurrentThread shows, so contention only appears across threads. The helpers
 * therefore either run a callable on a fresh thread or keep a key held on another thread until a
 * latch lets it go. Lease tests leave keys held until their lease ends, so each test uses its own
 * keys.
 */
package com.sydanex.framework.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.lock.redisson.RedissonDistributedLockManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Locks from the web start's context: through Redisson on the Redis of this machine, through
 * LocalLockManager when no distributed manager bean exists, and through LocalLockUtil.
 */
public class LockTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	/**
	 * Runs the task on a new thread and blocks on get until it ends. The result therefore comes
	 * from a thread that owns none of the caller's locks. An exception in the task reaches the
	 * caller as an ExecutionException.
	 */
	private static boolean onAnotherThread(Callable<Boolean> task) throws Exception {
		FutureTask<Boolean> future = new FutureTask<>(task);
		new Thread(future).start();
		return future.get();
	}

	/** another thread holds the lock until released: this one waits in vain, then gets it */
	private static void oneHoldsTheOtherWaits(String key) throws Exception {
		// The locked latch tells this thread that the holder has the key, so isLocked cannot run
		// before the holder locks. The release latch tells the holder when to let go.
		CountDownLatch locked = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		new Thread(() -> {
			DistributedLockUtil.lock(key);
			locked.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			DistributedLockUtil.unlock(key);
		}).start();
		locked.await();
		assertTrue(DistributedLockUtil.isLocked(key));
		// The 200 ms attempt has to fail, because the holder is still blocked on release.
		assertFalse(DistributedLockUtil.trylock(key, 200, TimeUnit.MILLISECONDS));
		release.countDown();
		// After release the holder unlocks, and the 5 second wait leaves room for that.
		assertTrue(DistributedLockUtil.trylock(key, 5, TimeUnit.SECONDS));
		assertTrue(DistributedLockUtil.isHeldByCurrentThread(key));
		// Unlocking from the owning thread leaves the key free, which the next assertion and any
		// later run rely on.
		DistributedLockUtil.unlock(key);
		assertFalse(DistributedLockUtil.isLocked(key));
	}

	@Test
	public void redissonLocksMakeOthersWaitUntilUnlockOrLeaseEnd() throws Exception {
		// Makes sure these assertions run against Redisson and not the local fallback.
		assertTrue(DistributedLockManagerFactory.getDistributedLockManager() instanceof RedissonDistributedLockManager);
		oneHoldsTheOtherWaits("i5-lock-redis");

		// A wait of 0 and a 500 ms lease: the key frees itself about 500 ms later with no unlock.
		assertTrue(DistributedLockUtil.trylock("i5-lock-lease", 0, 500, TimeUnit.MILLISECONDS));
		// A 100 ms wait ends well before the 500 ms lease does, so the other thread gets nothing.
		assertFalse(onAnotherThread(() -> DistributedLockUtil.trylock("i5-lock-lease", 100, TimeUnit.MILLISECONDS)));
		// A wait of up to 5000 ms outlasts the lease, so the other thread takes the key, this time
		// with a 100 ms lease.
		assertTrue(onAnotherThread(() -> DistributedLockUtil.trylock("i5-lock-lease", 5000, 100, TimeUnit.MILLISECONDS)));
	}

	@Test
	public void fairLockWaitersGetTheLocksThatLeaseEndsFree() throws Exception {
		String[] keys = new String[8];
		// Each of the 8 keys is taken with a 2 second lease by a thread that then ends without
		// unlocking. Only the end of the lease can free these keys.
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i] = "i14-fair-" + i;
			assertTrue(onAnotherThread(() -> DistributedLockUtil.trylock(key, 0, 2, TimeUnit.SECONDS)));
		}
		List<FutureTask<Boolean>> waiters = new ArrayList<>();
		for (String key : keys) {
			// All 8 waiters start together, each with an 8 second wait and a 1 second lease. Every
			// waiter has to be handed its key once that key's 2 second lease runs out.
			FutureTask<Boolean> waiter = new FutureTask<>(() -> DistributedLockUtil.trylock(key, 8, 1, TimeUnit.SECONDS));
			new Thread(waiter).start();
			waiters.add(waiter);
		}
		// get blocks until each waiter ends, and any false result fails the test.
		for (FutureTask<Boolean> waiter : waiters) {
			assertTrue(waiter.get());
		}
	}

	@Test
	public void withoutADistributedManagerBeanTheLocksAreLocal() throws Exception {
		// The factory's static fields are reached by reflection. The current manager is saved and
		// then cleared, so init has to choose a manager again.
		Field manager = DistributedLockManagerFactory.class.getDeclaredField("manager");
		Field enabled = DistributedLockManagerFactory.class.getDeclaredField("enableDistributedLock");
		manager.setAccessible(true);
		enabled.setAccessible(true);
		Object distributed = manager.get(null);
		manager.set(null, null);
		try {
			// This service factory throws for every lookup, so init finds no distributed manager
			// bean.
			DistributedLockManagerFactory.init(new ServiceFactory() {
				@Override
				public Object getServiceByName(String serviceName) {
					throw new IllegalStateException("no bean " + serviceName);
				}

				@Override
				public <T> T getServiceByClass(Class<T> clz) {
					throw new IllegalStateException("no bean " + clz);
				}
			});
			assertSame(LocalLockManager.getInstance(), DistributedLockManagerFactory.getDistributedLockManager());
			assertFalse(DistributedLockManagerFactory.isEnableDistributedLock());
			oneHoldsTheOtherWaits("i5-lock-local");
		} finally {
			// Puts the saved manager back and turns the distributed flag on again, so later tests
			// in the same JVM use Redisson.
			manager.set(null, distributed);
			enabled.set(null, true);
		}
	}

	@Test
	public void localLockUtilMakesOthersWaitUntilTheLeaseEnds() throws Exception {
		// Takes the key without waiting, with a 500 ms lease.
		assertTrue(LocalLockUtil.trylock("i5-lock-local-lease", 0, 500, TimeUnit.MILLISECONDS));
		assertTrue(LocalLockUtil.isHeldByCurrentThread("i5-lock-local-lease"));
		assertFalse(onAnotherThread(() -> LocalLockUtil.trylock("i5-lock-local-lease", 100, TimeUnit.MILLISECONDS)));
		assertTrue(onAnotherThread(() -> LocalLockUtil.trylock("i5-lock-local-lease", 5000, 100, TimeUnit.MILLISECONDS)));
	}

	@Test
	public void anInterruptedLeaseAttemptFailsAndLeavesTheLockFree() throws Exception {
		// A LocalLock of its own, not reached through any utility, so no other test can touch it.
		LocalLock lock = new LocalLock();
		CountDownLatch locked = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		new Thread(() -> {
			lock.lock();
			locked.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			lock.unlock();
		}).start();
		locked.await();
		// The interrupt flag is set before the attempt, so the 5 second wait cannot go ahead.
		Thread.currentThread().interrupt();
		// With the flag set, trylock returns false instead of throwing.
		assertFalse(lock.trylock(5, 10, TimeUnit.SECONDS));
		// Thread.interrupted checks that the flag was kept and also clears it, so the interrupt
		// does not leak into later tests on this thread.
		assertTrue(Thread.interrupted());
		release.countDown();
		// 300 ms gives the holder time to unlock. isLocked then shows that the failed attempt left
		// no lease behind.
		Thread.sleep(300);
		assertFalse(lock.isLocked());
	}
}
