/*
 * Describes one unit of data sent between applications: the sender (application mark, name, IP),
 * the send time, the business id, type and payload, an optional attachment reference, and the
 * acknowledgement state. buildExchangeData fills in the sender side from configuration and the
 * local host, so callers only need to add the business fields. A receiver can turn the same object
 * into an acknowledgement by setting isAck and ackResult and sending it again. The bean getters
 * and setters are what the receivers rely on when converting the object from JSON.
 */
package com.sydanex.framework.data.exchange;

import com.sydanex.framework.config.project.ProjectInfoHolder;
import com.sydanex.framework.config.project.ProjectObj;
import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.utils.IpAddressUtil;
import com.sydanex.framework.core.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 数据交换对象
 */
public class ExchangeData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 应用名称：对应项目信息中的name值
	 */
	private String appName;

	/**
	 * 应用标识：对应conf.appname配置值
	 */
	private String appMark;

	/**
	 * 业务ID
	 */
	private String bizId;

	/**
	 * 业务类型
	 */
	private String bizType;

	/**
	 * 业务数据
	 */
	private Object bizData;

	/**
	 * 附件业务ID
	 */
	private String attachmentBizId;

	/**
	 * 附件业务类型
	 */
	private String attachmentBizType;

	/**
	 * 时间戳
	 */
	private Date timestamp;

	/**
	 * 是否已应答
	 */
	private Boolean isAck = false;

	/**
	 * 应答结果
	 */
	private DataExchangeResult<Object> ackResult;

	/**
	 * 发送ip
	 */
	private String sendIp;

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public Object getBizData() {
		return bizData;
	}

	public void setBizData(Object bizData) {
		this.bizData = bizData;
	}

	public String getAttachmentBizId() {
		return attachmentBizId;
	}

	public void setAttachmentBizId(String attachmentBizId) {
		this.attachmentBizId = attachmentBizId;
	}

	public String getAttachmentBizType() {
		return attachmentBizType;
	}

	public void setAttachmentBizType(String attachmentBizType) {
		this.attachmentBizType = attachmentBizType;
	}

	public String getAppMark() {
		return appMark;
	}

	public void setAppMark(String appMark) {
		this.appMark = appMark;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Starts as false. The receive handler treats an instance whose flag is true as an
	 * acknowledgement and does not acknowledge it again.
	 */
	public Boolean getIsAck() {
		return isAck;
	}

	public void setIsAck(Boolean isAck) {
		this.isAck = isAck;
	}

	public DataExchangeResult<Object> getAckResult() {
		return ackResult;
	}

	public void setAckResult(DataExchangeResult<Object> ackResult) {
		this.ackResult = ackResult;
	}

	/**
	 * 构造实例
	 * 
	 * @return
	 */
	public static ExchangeData buildExchangeData() {

		ExchangeData data = new ExchangeData();
		// Timestamp and IP are captured when the object is built, so an instance that is kept and
		// reused carries its build time and host until they are overwritten.
		data.setTimestamp(new Date());
		data.setSendIp(IpAddressUtil.getLocalHostIpAddress());
		// The mark is read from conf.appname, with data.exchange.sender.appmark as the default,
		// whose own default is the literal "unknow".
		data.setAppMark(PropertiesManager.getProp("conf.appname",
				PropertiesManager.getProp("data.exchange.sender.appmark", "unknow")));
		data.setAppName(PropertiesManager.getProp("data.exchange.sender.appname", ""));
		// With no configured name, the project registry is initialised and looked up by the mark
		// set just above, so the mark must be assigned before this step.
		if (StringUtils.isEmpty(data.getAppName())) {

			ProjectInfoHolder.init();
			ProjectObj projectObj = ProjectInfoHolder.getProject(data.getAppMark());
			if (projectObj != null) {
				data.setAppName(projectObj.getName());
			}
		}
		// If neither configuration nor the registry yields a name, the same "unknow" placeholder
		// used for the mark is stored.
		if (StringUtils.isEmpty(data.getAppName())) {
			data.setAppName("unknow");
		}

		return data;
	}

	public String getSendIp() {
		return sendIp;
	}

	public void setSendIp(String sendIp) {
		this.sendIp = sendIp;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ExchangeData [appName=");
		builder.append(appName);
		builder.append(", appMark=");
		builder.append(appMark);
		builder.append(", bizId=");
		builder.append(bizId);
		builder.append(", bizType=");
		builder.append(bizType);
		builder.append(", bizData=");
		builder.append(bizData);
		builder.append(", attachmentBizId=");
		builder.append(attachmentBizId);
		builder.append(", attachmentBizType=");
		builder.append(attachmentBizType);
		builder.append(", timestamp=");
		builder.append(timestamp);
		builder.append(", isAck=");
		builder.append(isAck);
		builder.append(", ackResult=");
		builder.append(ackResult == null ? "null" : ackResult.toString());
		builder.append(", sendIp=");
		builder.append(sendIp);
		builder.append("]");
		return builder.toString();
	}
}
