/*
 * Checks that the framework logger writes through slf4j to standard error, and that
 * LogProcessCenter gives entries to the probe processor in batches by count and by time. It also
 * checks that a processor whose process call throws still sends later batches on its timer.
 */
package com.sydanex.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.log.pro.AbstractLogProcessor;
import com.sydanex.framework.webapp.ProbeLogProcessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logging through slf4j, and logs handed to the application's processor in batches.
 */
public class LogProcessTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void loggersWriteThroughSlf4j() {
		// System.err is redirected to a buffer only around the log call and restored in finally,
		// so a failing logger cannot leave it redirected.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			LoggerFactory.getLogger(LogProcessTest.class).info("logged {} of {}", 1, 2);
		} finally {
			System.setErr(err);
		}
		// The expected text is level, logger name, a dash, then the message with its placeholders
		// filled, giving "logged 1 of 2".
		assertTrue(out.toString(), out.toString().contains("INFO " + LogProcessTest.class.getName() + " - logged 1 of 2"));
	}

	@Test
	public void logsGoToTheirProcessorInBatchesBySizeAndByInterval() throws Exception {
		// BATCHES is static and shared, so it is cleared first to keep earlier batches out of the
		// comparison.
		ProbeLogProcessor.BATCHES.clear();
		for (String content : new String[] { "a", "b", "c", "d" }) {
			LogProcessCenter.collect(new ProbeLogProcessor.Entry(content));
		}
		// An entry with every field null that is not a probe entry. The assertions below show it
		// never shows up in the probe's batches.
		LogProcessCenter.collect(new BasicLogObj() {
			public Date getTrgTime() {
				return null;
			}

			public String getAppName() {
				return null;
			}

			public String getAppMark() {
				return null;
			}
		});
		// Right after four entries only [a, b, c] has been delivered, so a batch goes out at three
		// entries and d waits for the time-based flush.
		assertEquals("[[a, b, c]]", ProbeLogProcessor.BATCHES.toString());
		// Polls up to 50 times at 100 ms, about 5 s, for the timed flush that carries d.
		for (int i = 0; i < 50 && ProbeLogProcessor.BATCHES.size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals("[[a, b, c], [d]]", ProbeLogProcessor.BATCHES.toString());
	}

	@Test
	public void aBatchTheProcessorFailsOnLeavesTheTimedFlushesGoing() throws Exception {
		BlockingQueue<String> batches = new LinkedBlockingQueue<>();
		AbstractLogProcessor<ProbeLogProcessor.Entry> processor = new AbstractLogProcessor<ProbeLogProcessor.Entry>() {
			@Override
			public void process(List<ProbeLogProcessor.Entry> logs) {
				batches.add(logs.toString());
				if ("[first]".equals(logs.toString())) {
					throw new IllegalStateException("store unavailable");
				}
			}
		};
		// A short interval set before start keeps the timed flushes frequent enough for the 5 s
		// polls below.
		processor.setInterval(1);
		processor.start();
		processor.acceptLog(new ProbeLogProcessor.Entry("first"));
		assertEquals("[first]", batches.poll(5, TimeUnit.SECONDS));
		processor.acceptLog(new ProbeLogProcessor.Entry("second"));
		// The second batch arriving shows that the exception thrown for the first batch did not
		// stop the timed flushes.
		assertEquals("[second]", batches.poll(5, TimeUnit.SECONDS));
	}
}
