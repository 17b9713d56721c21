/*
 * Exposes an HTTP endpoint that takes a JSON string in the data request parameter, converts it
 * into exchange data and synchronously raises the framework receive event. Both the web method and
 * the interface method return a result that is a success by default and becomes a failure with the
 * exception message when conversion or event handling throws. The returned result carries no data.
 */
package com.sydanex.framework.data.exchange.receiver;

import com.sydanex.framework.api.annotation.ApiAccessNotValidate;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.data.exchange.DataExchangeResult;
import com.sydanex.framework.data.exchange.ExchangeData;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.spring.event.EventTrigger;
import com.sydanex.framework.spring.mvc.DateEditor;

import java.util.Date;

import org.springframework.http.MediaType;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Http方式接收数据
 */

@RestController
@RequestMapping("/api/rest/dataexchange")
public class HttpDataReceiver implements DataReceiver {

	// 日志记录对象
	private static Logger logger = LoggerFactory.getLogger(HttpDataReceiver.class);

	/**
	 * 数据绑定
	 * 
	 * @param binder
	 */
	@InitBinder
	public void initBinder(ServletRequestDataBinder binder) {
		// Request fields bound to Date go through the framework's DateEditor.
		binder.registerCustomEditor(Date.class, new DateEditor());
	}

	/**
	 * 接收数据
	 * 
	 * @param data
	 *            Json字符串
	 * @return
	 */
	@ApiAccessNotValidate
	@RequestMapping(value = "/receiveData", produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody DataExchangeResult<Object> receiveData(String data) {

		logger.info("接收到数据：{}", data);

		DataExchangeResult<Object> result = DataExchangeResult.newResultWithData(null);
		ExchangeData exchangeData = null;
		try {

			// A null conversion result is turned into an exception, so it takes the same failure
			// path as a parse error.
			exchangeData = JsonUtil.getObjectFromJsonString(data, ExchangeData.class);
			if (exchangeData == null)
				throw new ProgramException("数据转换后为null对象");

			// 接收数据
			result = this.receiveData(exchangeData);
		} catch (Exception e) {

			// 错误消息
			result.setIsSuccess(false);
			// receiveData catches its own exceptions and returns a failed result instead, so in
			// practice this prefix labels conversion failures.
			result.setMessage("接收到的数据进行格式转换失败：" + e.getMessage());
			logger.error("接收到的数据进行格式转换失败：" + e.getMessage());
		}

		return result;
	}

	@Override
	public DataExchangeResult<Object> receiveData(ExchangeData data) {

		DataExchangeResult<Object> result = DataExchangeResult.newResultWithData(null);

		try {

			// 这里框架会同步以触发事件的方式通知业务系统
			logger.info("开始以同步事件的方式通知业务系统处理接收到的数据");
			// Any exception that escapes this call is caught below and turned into a failed result
			// with its message.
			EventTrigger.triggerEventSync(this, EVENT_FRAMEWORK_DATA_RECEIVE, data);
		} catch (Exception e) {

			logger.error("通知业务系统处理接收到的数据失败：{}", e.getMessage());

			// 错误消息
			result.setIsSuccess(false);
			result.setMessage(e.getMessage());
		}

		return result;
	}
}
