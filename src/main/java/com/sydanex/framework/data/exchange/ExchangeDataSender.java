package com.sydanex.framework.data.exchange;

import com.sydanex.framework.data.exchange.sender.DataSenderFactory;

/**
 * 数据发送者
 */
public abstract class ExchangeDataSender {

	/**
	 * 发送数据
	 * 
	 * @param bizId
	 *            业务id
	 * @param bizType
	 *            业务类型
	 * @param bizData
	 *            业务数据
	 * @return
	 */
	public static DataExchangeResult<Object> sendData(String bizId, String bizType, Object bizData) {

		//处理发送数据
		ExchangeData data = ExchangeData.buildExchangeData();
		data.setBizId(bizId);
		data.setBizType(bizType);
		data.setBizData(bizData);

		// The attachment id and type are passed as null, and the five-argument overload builds its
		// own ExchangeData.
		return sendData(bizId, bizType, bizData, null, null);
	}

	/**
	 * 发送数据
	 * 
	 * @param bizId
	 *            业务id
	 * @param bizType
	 *            业务类型
	 * @param bizData
	 *            业务数据
	 * @param attachmentBizId
	 *            附件业务id
	 * @param attachmentBizType
	 *            附件业务类型
	 * @return
	 */
	public static DataExchangeResult<Object> sendData(String bizId, String bizType, Object bizData, String attachmentBizId,
			String attachmentBizType) {

		//处理发送数据
		ExchangeData data = ExchangeData.buildExchangeData();
		data.setBizId(bizId);
		data.setBizType(bizType);
		data.setBizData(bizData);
		data.setAttachmentBizId(attachmentBizId);
		data.setAttachmentBizType(attachmentBizType);

		// This sends the data as given and fills no defaults here. Build it with buildExchangeData
		// to carry the timestamp, IP and app identity.
		return sendData(data);
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 * @return
	 */
	public static DataExchangeResult<Object> sendData(ExchangeData data) {

		//通过数据发送者获取数据发送对象并发送数据
		return DataSenderFactory.getDataSender().send(data);
	}
}
