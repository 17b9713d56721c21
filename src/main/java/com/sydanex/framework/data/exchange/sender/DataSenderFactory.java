/*
 * Lazily builds one shared DataSender chosen by the data.exchange.sender.mode property, which
 * defaults to http, and returns that same instance on later calls.
 */
package com.sydanex.framework.data.exchange.sender;

import com.sydanex.framework.core.PropertiesManager;

/**
 * 数据发送bean工厂
 *
 */
public abstract class DataSenderFactory {

    /**
     * 数据发送者实例
     */
    private static DataSender dataSender = null;

    /**
     * 获取数据发送者
     */
    public static DataSender getDataSender() {
        // A mode other than http or kafka leaves the field null, so null is returned and the
        // property is read again on the next call.
        if (null == dataSender) {
            String senderMode =
                    PropertiesManager.getProp("data.exchange.sender.mode", "http");

            if ("http".equals(senderMode)) {
                dataSender = new HttpDataSender();
            } else if ("kafka".equals(senderMode)) {
                dataSender = new KafkaDataSender();
            }
        }

        return dataSender;
    }
}
