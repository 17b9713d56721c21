package com.sydanex.framework.lazydeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydanex.framework.WebAppServer;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Items handed to a command in batches, by size and by time.
 */
public class LazyDealUtilTest {

	static final BlockingQueue<List<String>> BY_SIZE = new LinkedBlockingQueue<>();
	static final BlockingQueue<List<String>> BY_TIME = new LinkedBlockingQueue<>();

	@LazyDeal(dataSize = 3, interval = 60)
	public static class SizeCmd implements ILazyDealCmd<String> {
		@Override
		public void execute(List<String> items) {
			BY_SIZE.add(items);
		}
	}

	@LazyDeal(dataSize = 100, interval = 1)
	public static class TimeCmd implements ILazyDealCmd<String> {
		@Override
		public void execute(List<String> items) {
			BY_TIME.add(items);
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
		assertEquals("[a, b, c]", String.valueOf(BY_SIZE.poll(5, TimeUnit.SECONDS)));
		assertNull(BY_SIZE.poll(200, TimeUnit.MILLISECONDS));

		LazyDealUtil.stopLazyDeal();
		assertEquals("[d]", String.valueOf(BY_SIZE.poll(5, TimeUnit.SECONDS)));
		LazyDealUtil.add(SizeCmd.class, "e");
		LazyDealUtil.add(SizeCmd.class, "f");
		LazyDealUtil.add(SizeCmd.class, "g");
		assertNull(BY_SIZE.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void itemsShortOfTheSizeGoWhenTheIntervalPasses() throws Exception {
		LazyDealUtil.add(TimeCmd.class, "x");
		assertNull(BY_TIME.poll(300, TimeUnit.MILLISECONDS));
		assertEquals("[x]", String.valueOf(BY_TIME.poll(5, TimeUnit.SECONDS)));
	}
}
