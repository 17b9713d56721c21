/*
 * Points data.exchange.servers at the base URL of the application started here, so
 * ExchangeDataSender posts to this same process. The EVENT_DATA_RECEIVE events caught by
 * EventRecorder show what arrived. Settings a test changes are cleared after it so they don't
 * carry into the next one.
 */
package com.sydanex.framework.data.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.webapp.EventRecorder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data sent over HTTP to a running instance's receiveData: here the started application itself,
 * which data.exchange.servers is pointed at.
 */
public class DataExchangeTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		// start returns the application's base URL, which becomes the exchange server address.
		System.setProperty("data.exchange.servers", WebAppServer.start());
	}

	@After
	public void restoreSettings() {
		System.clearProperty("data.exchange.ack.enable");
		System.clearProperty("data.exchange.servers.route");
	}

	/** the data of the bizId received other than the one given */
	private static ExchangeData received(String bizId, ExchangeData other) throws InterruptedException {
		// Waits for a received event whose first argument has this bizId and is not the given
		// object. Passing the first data as other picks out the acknowledgement, which comes back
		// with the same bizId.
		return (ExchangeData) EventRecorder.await("EVENT_DATA_RECEIVE", event -> {
			ExchangeData data = (ExchangeData) event.getTranArgs()[0];
			return bizId.equals(data.getBizId()) && data != other;
		}).getTranArgs()[0];
	}

	@Test
	public void sentDataReachesTheReceiverAndItsAcknowledgementComesBack() throws Exception {
		// With acknowledgements on, the receiver sends an ack back, and it arrives as a second
		// receive event.
		System.setProperty("data.exchange.ack.enable", "true");
		DataExchangeResult<Object> result = ExchangeDataSender.sendData("http-1", "order", "hello", "att-1", "order-att");
		assertTrue(result.getMessage(), result.getIsSuccess());
		ExchangeData data = received("http-1", null);
		assertEquals("hello", data.getBizData());
		assertEquals("order-att", data.getAttachmentBizType());
		// appMark is the sending application's mark, expected here to be "sydanex-framework".
		assertEquals("sydanex-framework", data.getAppMark());
		ExchangeData ack = received("http-1", data);
		assertTrue(ack.getIsAck());
		assertTrue(ack.getAckResult().getIsSuccess());
	}

	@Test
	public void aBizTypeWithARouteGoesToItsServerAndAFailedPostIsReported() throws Exception {
		// The route sends biz type "elsewhere" to the application's address plus "/elsewhere".
		// Sending "elsewhere-1" is expected to follow that route, and the post there must come
		// back as a failed result rather than an exception.
		System.setProperty("data.exchange.servers.route", "elsewhere=" + WebAppServer.start() + "/elsewhere");
		DataExchangeResult<Object> result = ExchangeDataSender.sendData("http-2", "elsewhere-1", "hello");
		assertFalse(result.getIsSuccess());
	}
}
