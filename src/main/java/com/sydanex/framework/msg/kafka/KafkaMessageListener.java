/*
 * Turns each Kafka record into framework events. The consumer-aware onMessage parses the string
 * value into a FrameworkMessageObj and wraps it with the record's partition and offset in a
 * KafkaMessageObj. It then fires the asynchronous "_MESSAGE_RECD_BEFORE_HANDLE_" event and
 * afterwards publishes a KafkaMessageEvent carrying the consumer. Only that overload does any
 * work.
 */
package com.sydanex.framework.msg.kafka;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.msg.FrameworkMessageObj;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;
import com.sydanex.framework.spring.event.EventTrigger;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.listener.ConsumerAwareMessageListener;
import org.springframework.kafka.support.Acknowledgment;

/**
 * kafka消息到达、转换、事件触发
 *
 */
public class KafkaMessageListener implements ConsumerAwareMessageListener<String, String> {

	private static Logger logger;

	static {
		logger = LoggerFactory.getLogger(KafkaMessageListener.class);
	}

	@Override
	public void onMessage(ConsumerRecord<String, String> data, Acknowledgment acknowledgment) {

	}

	@Override
	public void onMessage(ConsumerRecord<String, String> data, Acknowledgment acknowledgment, Consumer<?, ?> consumer) {
	}

	@Override
	public void onMessage(ConsumerRecord<String, String> data) {

	}

	@Override
	public void onMessage(ConsumerRecord<String, String> data, Consumer<?, ?> consumer) {
		String value = data.value();
		// A null or empty value is dropped without logging or firing any event.
		if (StringUtils.isEmpty(value)) {
			return;
		}
		try {
			FrameworkMessageObj message = null;
			try {
				// JSON parsing is tried first, and any exception is swallowed so that a failure
				// leaves message null.
				message = JsonUtil.getObjectFromJsonString(value, FrameworkMessageObj.class);
			} catch (Exception e) {
			}
			if (message == null) {
				// The fallback decoder handles values that the producer wrote with the serializer
				// instead of plain JSON.
				message = JacksonSerializerUtil.deserializeFromUtf8String(value, FrameworkMessageObj.class);
			}
			// Partition and offset come from the record itself, not from the payload.
			KafkaMessageObj kafkaMessage = new KafkaMessageObj(message, data.partition(), data.offset());
			
			logger.info("接收到{}主题中的消息:msgType={}",kafkaMessage.getTopicName(),kafkaMessage.getType());
			logger.info("接收到消息数据:{}",kafkaMessage.getData());
			
			logger.info("开始处理消息");
			EventTrigger.triggerEventAsync(this, "_MESSAGE_RECD_BEFORE_HANDLE_",
					kafkaMessage);
			EventTrigger.triggerEvent(new KafkaMessageEvent(kafkaMessage, consumer));
		} catch (Exception e) {
			logger.error("消息处理失败:{}",e.getMessage());
		}finally {
			logger.info("消息处理完毕");
		}
	}
}
