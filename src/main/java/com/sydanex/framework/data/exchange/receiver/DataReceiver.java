package com.sydanex.framework.data.exchange.receiver;

import com.sydanex.framework.data.exchange.DataExchangeResult;
import com.sydanex.framework.data.exchange.ExchangeData;

/**
 * 数据接收者
 */
public interface DataReceiver {

	/**
	 * 接收数据事件名称
	 */
	public final static String EVENT_FRAMEWORK_DATA_RECEIVE = "EVENT_FRAMEWORK_DATA_RECEIVE";

	/**
	 * 抛给业务数据接收事件名称
	 */
	public final static String EVENT_DATA_RECEIVE = "EVENT_DATA_RECEIVE";
	
	/**
	 * 接收数据
	 * 
	 * @param data
	 * @return
	 */
	public DataExchangeResult<Object> receiveData(ExchangeData data);
}
