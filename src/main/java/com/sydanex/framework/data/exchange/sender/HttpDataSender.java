/*
 * Posts an ExchangeData object as JSON to a data exchange server over HTTP and turns the server's
 * JSON reply into a DataExchangeResult. The target is the first entry of data.exchange.servers
 * unless a rule in data.exchange.servers.route matches the data's business type. A missing server
 * setting or any exception while sending is returned as a failed result rather than thrown.
 */
package com.sydanex.framework.data.exchange.sender;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.data.exchange.DataExchangeResult;
import com.sydanex.framework.data.exchange.ExchangeData;
import com.sydanex.framework.httpclient.client.HttpRequestExecutor;
import com.sydanex.framework.json.jackson.JsonUtil;

/**
 * Http数据发送者
 * 
 */
public class HttpDataSender implements DataSender {

    /**
     * 日志
     */
    private static Logger logger = LoggerFactory.getLogger(HttpDataSender.class);

    /**
     * Created on the first send and reused for every later send of this instance.
     */
    private HttpRequestExecutor httpRequestExecutor;

    @Override
    @SuppressWarnings("unchecked")
    public DataExchangeResult<Object> send(ExchangeData data) {
        DataExchangeResult<Object> result = DataExchangeResult.newResultWithData(null);
        String writeData;

        String exchangeServers = PropertiesManager.getProp("data.exchange.servers", "");
        if (StringUtils.isEmpty(exchangeServers)) {
            result.setIsSuccess(false);
            result.setMessage("未配置内外网交换相关应用地址(data.exchange.servers)");
            logger.error("未配置内外网交换相关应用地址(data.exchange.servers)");
            return result;
        }

        String[] exchangeServerArr = exchangeServers.split(",");
        String exchangeServerUrl = exchangeServerArr[0];

        // 判断是否存在数据交换服务器路由配置，存在则根据路由配置路由数据交换服务器地址
        String exchangeServerRouteRule =
                PropertiesManager.getProp("data.exchange.servers.route", "");
        if (StringUtils.isNotEmpty(exchangeServerRouteRule)) {
            String[] routeRules = exchangeServerRouteRule.split(",");
            for (String rule : routeRules) {
                String[] rulePair = rule.split("=");
                if (rulePair.length > 1) {
                    if (StringUtils.isNotEmpty(rulePair[0])
                            && StringUtils.isNotEmpty(rulePair[1])) {
                        if (data.getBizType().startsWith(rulePair[0])) {
                            exchangeServerUrl = rulePair[1];
                            break;
                        }
                    }
                }
            }
        }

        try {
            writeData = JsonUtil.getJsonString(data);
            String serverDataWriteUrl = new StringBuilder(exchangeServerUrl)
                    .append("/api/rest/dataexchange/receiveData").toString();

            if (httpRequestExecutor == null) {
                httpRequestExecutor = new HttpRequestExecutor();
            }
            httpRequestExecutor.addRequestParameter("data", writeData);

            logger.info("开始通过HttpRequestExecutor发送数据，发送地址为：{}，待发送的数据为：{}",
                serverDataWriteUrl, writeData);

            String responseString = httpRequestExecutor.doPostRetrunString(serverDataWriteUrl);
            // On success the result is whatever the server returned, and the placeholder built
            // above is kept only when an exception occurs.
            result =
                    (DataExchangeResult<Object>)JsonUtil.getObjectFromJsonString(responseString,
                        DataExchangeResult.class);
        } catch (Exception e) {
            result.setIsSuccess(false);
            result.setMessage(e.getMessage());
            logger.error(e, "数据发送失败：{}", e.getMessage());
        }

        return result;
    }
}
