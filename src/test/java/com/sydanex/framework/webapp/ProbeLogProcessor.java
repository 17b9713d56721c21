package com.sydanex.framework.webapp;

import com.sydanex.framework.log.BasicLogObj;
import com.sydanex.framework.log.pro.AbstractLogProcessor;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * An application's log processor: batches of three, or what came within a second; keeps the batches it is given.
 */
@Component
public class ProbeLogProcessor extends AbstractLogProcessor<ProbeLogProcessor.Entry> {

	/**
	 * A thread-safe list, as process may run apart from the thread reading it.
	 */
	public static final List<List<Entry>> BATCHES = new CopyOnWriteArrayList<>();

	public ProbeLogProcessor() {
		// A batch goes out at three entries or after one second, whichever comes first; five quick
		// entries give batches of three and two.
		setDataSize(3);
		setInterval(1);
	}

	@Override
	public void process(List<Entry> logs) {
		BATCHES.add(logs);
	}

	/** the application's log entry */
	public static class Entry implements BasicLogObj {
		public final String content;

		public Entry(String content) {
			this.content = content;
		}

		@Override
		public Date getTrgTime() {
			// Each call gives the current time, not the time the entry was made.
			return new Date();
		}

		@Override
		public String getAppName() {
			return "probe";
		}

		@Override
		public String getAppMark() {
			return "probe";
		}

		@Override
		public String toString() {
			return content;
		}
	}
}
