/*
 * Sends messages through MessageProduceCenter and waits on EventRecorder for the event that the
 * listener fires under the name topic-type. It then checks the sender's app mark and the topic.
 * Each send carries its own data value, which the await predicate matches, so events left by other
 * sends on the same topic are skipped. It also checks how a topic list string is split, and that
 * exchange data sent with the sender mode forced to kafka reaches the receive event.
 */
package com.sydanex.framework.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.data.exchange.DataExchangeResult;
import com.sydanex.framework.data.exchange.ExchangeData;
import com.sydanex.framework.data.exchange.ExchangeDataSender;
import com.sydanex.framework.data.exchange.sender.DataSenderFactory;
import com.sydanex.framework.msg.kafka.CustomContainerProperties;
import com.sydanex.framework.msg.kafka.KafkaMessageEvent;
import com.sydanex.framework.webapp.EventRecorder;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Messages through the Kafka broker that the settings name, to the started application's listener.
 */
public class KafkaMessageTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void aSentMessageFiresTheTopicAndTypeEventOnTheListener() throws Exception {
		// Topic framework-msg and type MSG_PROBE give the event name framework-msg-MSG_PROBE that
		// is awaited below.
		MessageProduceCenter.send(this, "MSG_PROBE", Collections.singletonMap("k", (Object) "v1"), "framework-msg");
		KafkaMessageEvent event = (KafkaMessageEvent) EventRecorder.await("framework-msg-MSG_PROBE",
				e -> "v1".equals(((KafkaMessageEvent) e).getMessage().getData().get("k")));
		assertEquals("sydanex-framework", event.getSource().getSendAppMark());
		assertEquals("framework-msg", event.getMessage().getTopicName());
	}

	@Test
	public void aSerializedMessageFiresTheEventToo() throws Exception {
		// The extra true argument sends the serialized form, and the same listener event still has
		// to fire.
		MessageProduceCenter.send(this, "MSG_PROBE", Collections.singletonMap("k", (Object) "v2"), "framework-msg", true);
		KafkaMessageEvent event = (KafkaMessageEvent) EventRecorder.await("framework-msg-MSG_PROBE",
				e -> "v2".equals(((KafkaMessageEvent) e).getMessage().getData().get("k")));
		assertEquals("sydanex-framework", event.getSource().getSendAppMark());
	}

	@Test
	public void topicsListedWithASpaceAfterEachCommaAreSubscribedByName() {
		// The space after the comma has to be trimmed, giving exactly two topic names.
		assertArrayEquals(new String[] { "exchange", "framework-msg" },
				new CustomContainerProperties("exchange, framework-msg").getTopics());
	}

	@Test
	public void exchangeDataInKafkaModeReachesTheKafkaReceiver() throws Exception {
		// The factory keeps its sender in a static field. Clearing it makes the next send build a
		// sender from the mode property.
		Field sender = DataSenderFactory.class.getDeclaredField("dataSender");
		sender.setAccessible(true);
		sender.set(null, null);
		System.setProperty("data.exchange.sender.mode", "kafka");
		try {
			DataExchangeResult<Object> result = ExchangeDataSender.sendData("kafka-1", "order", "over kafka");
			assertTrue(result.getMessage(), result.getIsSuccess());
		} finally {
			// Both the property and the cached sender are cleared, so later sends build the
			// default sender again.
			System.clearProperty("data.exchange.sender.mode");
			sender.set(null, null);
		}
		// The receive event carries the ExchangeData as its first argument, and bizId kafka-1
		// picks out this send.
		ExchangeData data = (ExchangeData) EventRecorder.await("EVENT_DATA_RECEIVE",
				e -> "kafka-1".equals(((ExchangeData) e.getTranArgs()[0]).getBizId())).getTranArgs()[0];
		assertEquals("over kafka", data.getBizData());
	}
}
