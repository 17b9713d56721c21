/*
 * Adds the Kafka partition and offset that a received framework message came from.
 */
package com.sydanex.framework.msg.kafka;

import com.sydanex.framework.msg.FrameworkMessage;

public interface KafkaMessage extends FrameworkMessage{

	
	int getPartition();
	
	long getOffset();
}
