/*
 * Publishes an ExchangeData object through MessageProduceCenter to the Kafka topic named by
 * data.exchange.sender.kafka.topic, under the fixed message type EVENT_FRAMEWORK_DATA_RECEIVE. The
 * data is turned into JSON and then into a map before sending. A missing topic or any send error
 * is caught and returned as a failed result.
 */
package com.sydanex.framework.data.exchange.sender;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.data.exchange.DataExchangeResult;
import com.sydanex.framework.data.exchange.ExchangeData;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.msg.MessageProduceCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Kafka数据发送者
 *
 */
public class KafkaDataSender implements DataSender {

    /**
     * 日志
     */
    private static Logger logger = LoggerFactory.getLogger(KafkaDataSender.class);

    @Override
    public DataExchangeResult<Object> send(ExchangeData data) {
        // A successful send returns this placeholder result, because nothing replaces it after
        // MessageProduceCenter.send.
        DataExchangeResult<Object> result = DataExchangeResult.newResultWithData(null);
        try {
            String topic =
                    PropertiesManager.getProp("data.exchange.sender.kafka.topic", "");
            if (StringUtils.isEmpty(topic)) {
                // Throwing here sends the missing-topic case into the same catch block, so it
                // becomes a failed result.
                throw new ProgramException("sender配置的模式为kafka，但未配置对应的topic");
            }
            Map<String, Object> kafkaMsgData = new HashMap<>(0);
            kafkaMsgData = JsonUtil.jsonStringToMap(JsonUtil.getJsonString(data));
            String msgType = "EVENT_FRAMEWORK_DATA_RECEIVE";
            logger.info("开始发送数据到kafka，发送的topic为：{}，消息类型为：{}，待发送的数据为：{}", topic, msgType,
                kafkaMsgData.toString());
            MessageProduceCenter.send(this, msgType, kafkaMsgData, topic);
        } catch (Exception e) {
            result.setIsSuccess(false);
            result.setMessage(new StringBuilder("数据发送到kafka失败，失败原因：")
                    .append(e.getMessage()).toString());
            logger.error(e, "数据发送到kafka失败，失败原因：{}", e.getMessage());
        }
        return result;
    }

}
