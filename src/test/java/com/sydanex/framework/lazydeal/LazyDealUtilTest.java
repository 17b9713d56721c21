/*
 * Commands marked @LazyDeal with a batch size and an interval receive items given to
 * LazyDealUtil.add in batches. Each command puts every batch it receives into its static queue,
 * and the tests poll those queues with timeouts. Batches go out when the size is reached, when the
 * interval passes, or as a last remainder when stopLazyDeal runs. Items added at once for a new
 * command must land in one batch.
 */
package com.sydanex.framework.lazydeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydanex.framework.WebAppServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Items handed to a command in batches, by size and by time.
 */
public class LazyDealUtilTest {

	/**
	 * The queues are static because the tests pass command classes, not instances, so LazyDealUtil
	 * makes the instances.
	 */
	static final BlockingQueue<List<String>> BY_SIZE = new LinkedBlockingQueue<>();
	static final BlockingQueue<List<String>> BY_TIME = new LinkedBlockingQueue<>();
	static final BlockingQueue<List<String>> AT_ONCE = new LinkedBlockingQueue<>();

	/**
	 * Interval 60 is far longer than the test, so only the size of 3 makes a batch.
	 */
	@LazyDeal(dataSize = 3, interval = 60)
	public static class SizeCmd implements ILazyDealCmd<String> {
		@Override
		public void execute(List<String> items) {
			BY_SIZE.add(items);
		}
	}

	/**
	 * A size of 100 is never reached, so only the interval of 1 makes a batch.
	 */
	@LazyDeal(dataSize = 100, interval = 1)
	public static class TimeCmd implements ILazyDealCmd<String> {
		@Override
		public void execute(List<String> items) {
			BY_TIME.add(items);
		}
	}

	/** a command that takes a while to set up */
	@LazyDeal(dataSize = 8, interval = 60)
	public static class AtOnceCmd implements ILazyDealCmd<String> {
		/**
		 * The delay widens the time in which concurrent first adds race while the command is set
		 * up.
		 */
		public AtOnceCmd() throws InterruptedException {
			Thread.sleep(100);
		}

		@Override
		public void execute(List<String> items) {
			AT_ONCE.add(items);
		}
	}

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void itemsGoInBatchesOfTheSizeAndTheRestWhenStopped() throws Exception {
		for (String item : new String[] { "a", "b", "c", "d" }) {
			LazyDealUtil.add(SizeCmd.class, item);
		}
		// a, b and c fill a batch, and d waits for the next one.
		assertEquals("[a, b, c]", String.valueOf(BY_SIZE.poll(5, TimeUnit.SECONDS)));
		assertNull(BY_SIZE.poll(200, TimeUnit.MILLISECONDS));

		// Stopping flushes the waiting d. e, f and g then reach the size, yet no batch may follow
		// the stop.
		LazyDealUtil.stopLazyDeal();
		assertEquals("[d]", String.valueOf(BY_SIZE.poll(5, TimeUnit.SECONDS)));
		LazyDealUtil.add(SizeCmd.class, "e");
		LazyDealUtil.add(SizeCmd.class, "f");
		LazyDealUtil.add(SizeCmd.class, "g");
		assertNull(BY_SIZE.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void itemsAddedAtOnceForANewCommandGoIntoOneBatch() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(8);
		try {
			// The barrier releases all eight threads together so they race to add the first items.
			CyclicBarrier barrier = new CyclicBarrier(8);
			List<Future<?>> adds = new ArrayList<>();
			for (int i = 0; i < 8; i++) {
				String item = "i" + i;
				adds.add(threads.submit(() -> {
					barrier.await();
					LazyDealUtil.add(AtOnceCmd.class, item);
					return null;
				}));
			}
			for (Future<?> add : adds) {
				add.get();
			}
		} finally {
			threads.shutdown();
		}
		List<String> batch = AT_ONCE.poll(5, TimeUnit.SECONDS);
		// All eight items, exactly the size, must come in one batch. A missing batch counts as 0
		// so the failure shows a count.
		assertEquals(8, batch == null ? 0 : batch.size());
	}

	@Test
	public void itemsShortOfTheSizeGoWhenTheIntervalPasses() throws Exception {
		LazyDealUtil.add(TimeCmd.class, "x");
		// The batch must not come within 300 ms, but it must come once the interval has passed.
		assertNull(BY_TIME.poll(300, TimeUnit.MILLISECONDS));
		assertEquals("[x]", String.valueOf(BY_TIME.poll(5, TimeUnit.SECONDS)));
	}
}
