package com.sydanex.framework.data.exchange.sender;

import com.sydanex.framework.data.exchange.DataExchangeResult;
import com.sydanex.framework.data.exchange.ExchangeData;

/**
 * 数据发送者接口
 *
 */
public interface DataSender {
    /**
     * 发送数据接口
     * 
     * @param data
     *        数据信息对象
     * @return 发送结果
     */
    public DataExchangeResult<Object> send(ExchangeData data);
}
