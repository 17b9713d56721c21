/*
 * Sends framework messages through a KafkaTemplate and reports the outcome as events. send encodes
 * the message with the serializer or as JSON, depending on its isSerialize flag. It picks the
 * default topic or the message's own topic and attaches callbacks that fire "_MESSAGE_SEND_AFTER_"
 * with true or false. The template is either injected through the setter or looked up lazily by
 * bean name on first use.
 */
package com.sydanex.framework.msg.kafka;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.msg.FrameworkMessageObj;
import com.sydanex.framework.msg.MessageProduceCenter;
import com.sydanex.framework.msg.MessageProducer;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;
import com.sydanex.framework.spring.event.EventTrigger;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.util.concurrent.FailureCallback;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.SuccessCallback;

/**
 * 默认的kafka消息生产者对象
 *
 */
public class KafkaMessageProducer implements MessageProducer {

	private static Logger logger;
	static {
		logger = LoggerFactory.getLogger(KafkaMessageProducer.class);
	}
	private KafkaTemplate<String, String> kafkaProducer;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void send(FrameworkMessageObj message) {
		String msgString = "";
		try {
			// An encoding failure is logged and rethrown as ProgramException before any send is
			// attempted.
			if (message.getIsSerialize()) {
				msgString = JacksonSerializerUtil.serialize2Utf8String(message);
			} else {
				msgString = JsonUtil.getJsonString(message);
			}
		} catch (Exception e) {
			logger.error("消息对象转换异常:{}",e.getMessage());
			throw new ProgramException("消息对象转化成json异常",e);
		}
		
		// A null template means neither injection nor the bean lookup produced one; the method
		// then throws without sending.
		KafkaTemplate<String, String> producer = getKafkaProducer();
		if (producer == null) {
			logger.error("消息发送失败：未获取到Message Producer Bean");
			throw new ProgramException("消息发送失败：未获取到Message Producer Bean");
		}
		ListenableFuture<SendResult<String, String>> future = null;
		String topicName = message.getTopicName();
		if (StringUtils.isEmpty(topicName)) {
			// With no topic name, the template's default topic is used and the key is just the
			// message type.
			future = producer.sendDefault(message.getType(), msgString);
		} else {
			// The key joins topic and type with a hyphen; for example, topic "orders" and type
			// "created" give key "orders-created".
			future = producer.send(topicName, topicName + "-" + message.getType(), msgString);
		}

		if (future != null) {
			try {
				future.addCallback(new SuccessCallback<SendResult<String, String>>() {
					@Override
					public void onSuccess(SendResult<String, String> result) {
						logger.info("消息发送完毕，存储在{}分区上",result.getRecordMetadata().partition());
						// The "_OPENTRACING_LOG_TO_ES_FLUSH_" type is sent normally but raises no
						// after-send event.
						if (!"_OPENTRACING_LOG_TO_ES_FLUSH_".equals(message.getType())) {
							// 调用MessageProducer的事件方法
							EventTrigger.triggerEventAsync(MessageProduceCenter.class,
									"_MESSAGE_SEND_AFTER_", message,true);
						}
					}
				},
						new FailureCallback() {
							@Override
							public void onFailure(Throwable ex) {
								// The same type exclusion applies on failure. The false flag tells
								// handlers that the send did not complete.
								if (!"_OPENTRACING_LOG_TO_ES_FLUSH_".equals(message.getType())) {
									// 调用MessageProducer的事件方法
									EventTrigger.triggerEventAsync(MessageProduceCenter.class,
											"_MESSAGE_SEND_AFTER_", message,false);
								}
							}
						});
			} catch (Exception e) {
				throw new ProgramException(e);
			}
		}
	}

	@SuppressWarnings({ "unchecked" })
	private KafkaTemplate<String, String> getKafkaProducer() {
		// The lookup runs only while no template is held. A failed lookup is printed and leaves
		// the field null, so the next call tries again.
		if (kafkaProducer == null) {
			try {
				kafkaProducer = (KafkaTemplate<String, String>) ServiceContext.getServiceByName("kafkaProducer");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return kafkaProducer;
	}

	public void setKafkaProducer(KafkaTemplate<String, String> kafkaProducer) {
		this.kafkaProducer = kafkaProducer;
	}
}
