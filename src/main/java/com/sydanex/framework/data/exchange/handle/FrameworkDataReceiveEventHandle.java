/*
 * Handles the framework receive event. It passes the received exchange data on to business code
 * through a second synchronous event and records whether that step failed. When acknowledgements
 * are enabled, it sends the same object back out as an acknowledgement. Exceptions from business
 * handlers are not rethrown; they become a failed result carrying the exception message.
 */
package com.sydanex.framework.data.exchange.handle;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.data.exchange.DataExchangeResult;
import com.sydanex.framework.data.exchange.ExchangeData;
import com.sydanex.framework.data.exchange.ExchangeDataSender;
import com.sydanex.framework.data.exchange.receiver.DataReceiver;
import com.sydanex.framework.spring.event.EventHandle;
import com.sydanex.framework.spring.event.EventHandleMark;
import com.sydanex.framework.spring.event.EventTrigger;
import com.sydanex.framework.spring.event.FrameworkEvent;

import org.springframework.stereotype.Component;

/**
 * 框架处理数据接收事件
 */

@EventHandleMark(events = DataReceiver.EVENT_FRAMEWORK_DATA_RECEIVE)
@Component
public class FrameworkDataReceiveEventHandle implements EventHandle {

	// 日志记录对象
	private static Logger logger = LoggerFactory.getLogger(FrameworkDataReceiveEventHandle.class);

	@Override
	public void done(FrameworkEvent event) {

		logger.info("进入到框架通知业务系统处理接收到的数据的事件");

		// 获取事件参数
		Object[] args = event.getTranArgs();
		// Only the first event argument is used.
		if (args.length == 0)
			return;

		// 取出第一个参数为ExchangeData 类型 进行强制类型转换
		ExchangeData data = (ExchangeData) args[0];
		if (data == null)
			return;

		// 结果保存
		DataExchangeResult<Object> handleResult = DataExchangeResult.newResultWithData(null);
		try {

			// 触发业务处理事件
			logger.info("框架开始正式通知业务系统处理接收到的数据");
			EventTrigger.triggerEventSync(this, DataReceiver.EVENT_DATA_RECEIVE, data);

		} catch (Exception e) {
			handleResult.setIsSuccess(false);
			handleResult.setMessage(e.getMessage());
			logger.error("业务系统接收到数据后处理失败：{}", e.getMessage());
		}

		// 应答处理
		Boolean enableAck = Boolean.valueOf(PropertiesManager.getProp("data.exchange.ack.enable", "false"));
		// Data that is already an acknowledgement is not acknowledged again, which stops two
		// applications from answering each other endlessly; with data.exchange.ack.enable unset,
		// the default "false" disables replies.
		if (data.getIsAck() || !enableAck) {
			return;
		}
		data.setIsAck(true);
		data.setAckResult(handleResult);

		// 保存发送应答方的信息
		ExchangeData ackSenderData = ExchangeData.buildExchangeData();
		data.setAppMark(ackSenderData.getAppMark());
		data.setAppName(ackSenderData.getAppName());
		data.setSendIp(ackSenderData.getSendIp());
		data.setTimestamp(ackSenderData.getTimestamp());
		ExchangeDataSender.sendData(data);
	}
}
