/*
 * Mutable message carrying both the routing fields (topic, type, id, data) and the sender details
 * filled in by MessageProduceCenter. The topic and type getters never return null, and the resend
 * flag can come from the data map.
 */
package com.sydanex.framework.msg;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.Date;
import java.util.Map;

/**
 * 消息实现
 *
 */
public class FrameworkMessageObj implements FrameworkMessage,MessageSource {

	private String sendAppMark;
	
	private String sendAppName;
	
	private Date sendTime;
	
	private String sendIp;
	
	private String topicName;
	
	private String type;
	
	private String id;
	
	private Boolean isReSendMsg = false;
	
	private Boolean isSerialize = false;
	
	private Map<String,Object> data;

	@Override
	public final String getSendAppMark() {
		return sendAppMark;
	}

	public final void setSendAppMark(String sendAppMark) {
		this.sendAppMark = sendAppMark;
	}

	@Override
	public final String getSendAppName() {
		return sendAppName;
	}

	public final void setSendAppName(String sendAppName) {
		this.sendAppName = sendAppName;
	}

	@Override
	public final Date getSendTime() {
		return sendTime;
	}

	public final void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	@Override
	public final String getTopicName() {
		// A null or empty topic is stored back as "", so callers such as MessageEvent never see
		// null.
		if(StringUtils.isEmpty(topicName)) {
			topicName = "";
		}
		return topicName;
	}

	public final void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	@Override
	public final String getType() {
		// Same normalization as the topic: a null or empty type becomes "".
		if(StringUtils.isEmpty(type)) {
			type = "";
		}
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	@Override
	public final Map<String, Object> getData() {
		return data;
	}

	public final void setData(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public final String getSendIp() {
		return sendIp;
	}

	public final void setSendIp(String sendIp) {
		this.sendIp = sendIp;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Boolean getIsReSendMsg() {
		// While the flag is null or false, it is re-read from data under the key isReSendMsg. For
		// example, data {isReSendMsg=true} makes this return true and store it, after which the
		// map is no longer consulted; a missing key leaves false.
		if(isReSendMsg==null||!isReSendMsg) {
			if(this.getData()!=null) {
				isReSendMsg = (Boolean)this.getData().get("isReSendMsg");
			}
			if(isReSendMsg==null) {
				isReSendMsg = false;
			}
		}
		return isReSendMsg;
	}

	public void setIsReSendMsg(Boolean isReSendMsg) {
		this.isReSendMsg = isReSendMsg;
	}

	public Boolean getIsSerialize() {
		return isSerialize;
	}

	public void setIsSerialize(Boolean isSerialize) {
		this.isSerialize = isSerialize;
	}
	
}
