/*
 * Event published for each received Kafka message. It pairs the message with the consumer that
 * polled it, so handlers can read the partition and offset and reach that consumer.
 */
package com.sydanex.framework.msg.kafka;

import com.sydanex.framework.msg.MessageEvent;

import org.apache.kafka.clients.consumer.Consumer;

/**
 * 与kafka中主题相关联的消息事件类。
 *
 */
public final class KafkaMessageEvent extends MessageEvent {

	private static final long serialVersionUID = 1L;
	private Consumer<?, ?> consumer;
	/**
	 * Same object that is passed to super, kept typed as KafkaMessage so getMessage can return the
	 * narrower type without a cast.
	 */
	private KafkaMessage kafkaMessage;

	public KafkaMessageEvent(KafkaMessageObj message, Consumer<?, ?> consumer) {
		super(message);
		this.consumer = consumer;
		this.kafkaMessage = message;
	}

	public Consumer<?, ?> getConsumer() {
		return consumer;
	}

	@Override
	public KafkaMessage getMessage() {
		return kafkaMessage;
	}

	
}
