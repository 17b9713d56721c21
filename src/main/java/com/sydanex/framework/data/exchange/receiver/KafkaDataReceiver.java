/*
 * Receives exchange data that arrives as Kafka message events and feeds it into the same framework
 * receive event the HTTP receiver uses. The message payload map is serialised back to JSON and
 * parsed into exchange data, and a missing sender mark is filled from the message source.
 * Exceptions raised along the way are logged and not rethrown, so they do not leave done.
 */
package com.sydanex.framework.data.exchange.receiver;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.data.exchange.DataExchangeResult;
import com.sydanex.framework.data.exchange.ExchangeData;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.msg.MessageSource;
import com.sydanex.framework.msg.kafka.KafkaMessage;
import com.sydanex.framework.msg.kafka.KafkaMessageEvent;
import com.sydanex.framework.spring.event.EventHandle;
import com.sydanex.framework.spring.event.EventHandleMark;
import com.sydanex.framework.spring.event.EventTrigger;
import com.sydanex.framework.spring.event.FrameworkEvent;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Kafka方式接收数据
 */
@EventHandleMark(events = { 
		"exchange-" + DataReceiver.EVENT_FRAMEWORK_DATA_RECEIVE, 
		"exchange-send-" + DataReceiver.EVENT_FRAMEWORK_DATA_RECEIVE 
	})
@Component
public class KafkaDataReceiver implements EventHandle, DataReceiver {

	// 日志记录对象
	private static Logger logger = LoggerFactory.getLogger(KafkaDataReceiver.class);

	@Override
	public DataExchangeResult<Object> receiveData(ExchangeData data) {

		// The returned result is always an empty success whatever the handlers do; any exception
		// from the trigger is not caught here.
		EventTrigger.triggerEventSync(this, EVENT_FRAMEWORK_DATA_RECEIVE, data);
		return DataExchangeResult.newResultWithData(null);
	}

	@Override
	public void done(final FrameworkEvent event) {

		try {

			// The cast expects the registered events to be delivered as KafkaMessageEvent; any
			// other type throws here and is logged by the catch below.
			KafkaMessageEvent kafkaMessageEvent = (KafkaMessageEvent) event;
			MessageSource messageSource = kafkaMessageEvent.getSource();
			KafkaMessage message = kafkaMessageEvent.getMessage();

			Map<String, Object> messageData = message.getData();
			// Round-tripping the map through a JSON string reuses the same JSON-to-object mapping
			// as the HTTP path.
			ExchangeData exchangeData = JsonUtil.getObjectFromJsonString(JsonUtil.getJsonString(messageData), ExchangeData.class);
			// 数据未带发送方标识时，取消息来源的应用信息
			if (StringUtils.isEmpty(exchangeData.getAppMark()) || "unknow".equals(exchangeData.getAppMark())) {
				exchangeData.setAppMark(messageSource.getSendAppMark());
				exchangeData.setAppName(messageSource.getSendAppName());
			}

			// 接收数据
			this.receiveData(exchangeData);

		} catch (Exception e) {
			logger.error(e, "数据接收失败:{}!", e.getMessage());
		}
	}
}
