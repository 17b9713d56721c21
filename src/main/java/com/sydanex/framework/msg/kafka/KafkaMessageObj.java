/*
 * Framework message enriched with the Kafka partition and offset it was read from. The listener
 * builds it from a decoded FrameworkMessageObj plus the record's coordinates. Both numbers default
 * to 0 when the no-arg constructor is used.
 */
package com.sydanex.framework.msg.kafka;

import com.sydanex.framework.msg.FrameworkMessageObj;

public class KafkaMessageObj extends FrameworkMessageObj implements KafkaMessage {

	private int partition = 0;
	private long offset = 0;

	public KafkaMessageObj() {
		super();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public KafkaMessageObj(FrameworkMessageObj message, int partition, long offset) {
		super();
		this.setData(message.getData());
		
		this.setOffset(offset);
		this.setPartition(partition);
		
		this.setSendAppMark(message.getSendAppMark());
		this.setSendAppName(message.getSendAppName());
		this.setSendTime(message.getSendTime());
		this.setTopicName(message.getTopicName());
		this.setType(message.getType());
		
		this.setSendIp(message.getSendIp());
		this.setId(message.getId());
		
		this.setIsReSendMsg(message.getIsReSendMsg());
	}

	@Override
	public int getPartition() {
		return partition;
	}

	public void setPartition(int partition) {
		this.partition = partition;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

}
