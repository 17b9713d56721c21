/*
 * Static entry points that validate a message type and body, turn any source object into a
 * FrameworkMessageObj, stamp type, data, send time and topic, and hand the result to the producer
 * from MessageProducerFactory. The array overload sends one message per topic, and the
 * single-topic overload sends once. Failures are logged and rethrown as ProgramException, and the
 * boolean overloads set the serialize flag before delegating to the array overload.
 */
package com.sydanex.framework.msg;

import com.sydanex.framework.config.project.ProjectInfoHolder;
import com.sydanex.framework.config.project.ProjectObj;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.IpAddressUtil;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;

import java.util.Date;
import java.util.Map;

/**
 * 消息生产者工具类
 *
 */
public class MessageProduceCenter {

	private static Logger logger = LoggerFactory.getLogger(MessageProduceCenter.class);
	
	/**
	 * 发送消息，使用自定义消息对相
	 * 
	 * @param msg		msg对象
	 * @param topicArr	消息的topic数组
	 */
	public static void send(FrameworkMessageObj msg,String[] topicArr) {
		if(msg ==null) {
			logger.error("消息发送失败:消息不能为空");
			throw new ProgramException("消息发送失败，消息不能为空");
		}
		//如果主题的数组为空，则直接使用msg对象的主题
		if(topicArr==null || topicArr.length==0) {
			// With no topics the message keeps its own topic, and getTopicName turns a missing one
			// into "".
			send(msg,msg.getType(),msg.getData(),msg.getTopicName());
		} else {//多主题消息.
			// The message is the source here, so buildMessageObj returns it unchanged and it is
			// sent once per topic.
			send(msg,msg.getType(),msg.getData(),topicArr);
		}
	}
	
	/**
	 * 发送消息
	 * 
	 * @param source 消息源（如果是FrameworkMessageObj及其扩展对象，将直接赋值，否则则为消息生成默认消息源）
	 * @param msgType 消息类型
	 * @param msgData 消息体
	 * @param topicArr 消息的topic数组
	 */
	public static void send(Object source,String msgType,Map<String,Object> msgData,String[] topicArr) {
		// An empty body map is rejected just like a null one, before anything is logged or sent.
		if (StringUtils.isEmpty(msgType) || msgData == null || msgData.size() == 0) {
			logger.error("消息发送失败:消息类型和消息内容不能为空");
			throw new ProgramException("消息发送失败:消息类型和消息内容不能为空");
		}
		
		//多个消息发送主题.
		logger.info("开始准备发送消息到多个主题:msgType={},topics={}",msgType,JacksonSerializerUtil.serialize2Utf8String(topicArr));
		logger.info("发送数据:{}",JacksonSerializerUtil.serialize2Utf8String(msgData));

		MessageProducer producer = MessageProducerFactory.getMessageProducer();
		if (producer == null) {
			logger.error("消息发送失败:未找到消息生产者");
			throw new ProgramException("消息发送失败:未找到消息生产者");
		}
		// One timestamp is shared by every message of this call.
		Date currentTime = new Date(System.currentTimeMillis());
		FrameworkMessageObj msg = null;
		//不设置topic的消息默认发送到”“的topic
		if(topicArr==null || topicArr.length==0) {
			// No topic is set in this branch, so a FrameworkMessageObj source keeps its own topic
			// and a fresh message reads as "".
			msg = buildMessageObj(source);
			if (msg == null) {
				logger.error("消息发送失败:无法创建消息源");
				throw new ProgramException("消息发送失败:无法创建消息源");
			}
			msg.setType(msgType);
			msg.setData(msgData);
			msg.setSendTime(currentTime);
			try {
				//发送消息.
				producer.send(msg);
			} catch(Exception ex) {
				logger.error("消息发送失败:{}",ex.getMessage());
				throw new ProgramException(ex);
			}
		} else {//多主题消息.
			// Topics are sent in array order. A failure throws at once, so earlier topics are
			// already sent and later ones are skipped.
			for(String topic : topicArr) {
				// For a FrameworkMessageObj source this returns the same instance each time, so
				// only its topic changes between sends.
				msg = buildMessageObj(source);
				if (msg == null) {
					logger.error("消息发送失败，无法创建消息源");
					throw new ProgramException("消息发送失败，无法创建消息源");
				}
				msg.setType(msgType);
				msg.setData(msgData);
				msg.setSendTime(currentTime);
				msg.setTopicName(topic);
				logger.info("开始准备发送消息:msgType={},topic={}",msgType,topic);

				try {
					//发送消息.
					producer.send(msg);
				} catch(Exception ex) {
					logger.error("消息发送失败:{}",ex.getMessage());
					throw new ProgramException(ex);
				}
			}
		}
		logger.info("发送消息到多个主题完毕");
	}
	
	/**
	 * 发送消息
	 * 
	 * @param source 消息源（如果是FrameworkMessageObj及其扩展对象，将直接赋值，否则则为消息生成默认消息源）
	 * @param msgType 消息类型
	 * @param msgData 消息体
	 * @param topic 消息的topic
	 *
	 */
	public static void send(Object source,String msgType,Map<String,Object> msgData,String topic) {
		if (StringUtils.isEmpty(msgType) || msgData == null || msgData.size() == 0) {
			logger.error("消息发送失败:消息类型和消息内容不能为空");
			throw new ProgramException("消息发送失败:消息类型和消息内容不能为空");
		}
		
		FrameworkMessageObj msg = buildMessageObj(source);
		if(msg==null) {
			logger.error("消息发送失败:无法创建消息源");
			throw new ProgramException("消息发送失败:无法创建消息源");
		}
		
		// A null topic is stored as is, and getTopicName later reports it as "".
		msg.setTopicName(topic);
		msg.setType(msgType);
		msg.setData(msgData);
		msg.setSendTime(new Date(System.currentTimeMillis()));
		
		logger.info("开始准备发送消息:msgType={},topic={}",msgType,topic);
		logger.info("发送数据:{}",JacksonSerializerUtil.serialize2Utf8String(msgData));

		MessageProducer producer = MessageProducerFactory.getMessageProducer();
		if (producer == null) {
			logger.error("消息发送失败:未找到消息生产者");
			throw new ProgramException("消息发送失败:未找到消息生产者");
		}
		try {
			//发送消息.
			producer.send(msg);
		} catch(Exception ex) {
			logger.error("消息发送失败:{}",ex.getMessage());
			throw new ProgramException(ex);
		}
	}

	/**
	 * 根据消息源对象构建消息对象
	 * 
	 * 注意，未设置消息的主题
	 * 
	 * @param source
	 * @return
	 */
	private static FrameworkMessageObj buildMessageObj(Object source) {
		FrameworkMessageObj msg = null;
		// 如果source就是一个FrameworkMessageObj及其子类型
		if (source instanceof FrameworkMessageObj) {
			// A FrameworkMessageObj is used as is: only an empty id is filled, and sender name,
			// mark, IP and time are left to the caller.
			msg = (FrameworkMessageObj) source;
			
			//设置事件id
			if(StringUtils.isEmpty(msg.getId())) {
				msg.setId(StringUtils.getGuid32());
			}
			
			//直接返回，不再赋值
			return msg;
		}

		msg = new FrameworkMessageObj();
		String sendAppName = "";
		String sendAppMark = "";

		// 如果source是一个class，便取其名称去匹配项目
		Class<?> clzSource = null;
		// 如果是Class<?>类型
		if (source instanceof Class<?>) {
			// A Class source names itself; any other object is matched by its runtime class name.
			clzSource = (Class<?>) source;
		} else {
			clzSource = source.getClass();
		}
		
		//匹配项目配置
		ProjectObj projectObj = ProjectInfoHolder.matchProject(clzSource.getName());
		// With no matching project, the sender name and mark stay "".
		if(projectObj!=null) {
			sendAppName = projectObj.getName();
			sendAppMark = projectObj.getMark();
		}
		
		msg.setSendAppName(sendAppName);
		msg.setSendAppMark(sendAppMark);
		msg.setSendIp(IpAddressUtil.getLocalHostIpAddress());
		
		//设置事件id
		msg.setId(StringUtils.getGuid32());
		
		return msg;
	}
	
  /**
  * 发送消息，可指定是否序列化
  * @param source
  * @param msgType
  * @param msgData
  * @param topic
  * @param isSerialize
  */
	public static void send(Object source,String msgType,Map<String,Object> msgData,String topic,boolean isSerialize) {
		// Wraps the single topic in a one-element array so both boolean overloads share one path.
		send(source, msgType, msgData, new String[] { topic }, isSerialize);
	}
	
	/**
  * 发送消息，可指定是否序列化
  * @param source
  * @param msgType
  * @param msgData
  * @param topics
  * @param isSerialize
  */
	public static void send(Object source,String msgType,Map<String,Object> msgData,String[] topics,boolean isSerialize) {
		FrameworkMessageObj msg = buildMessageObj(source);
		// The flag survives because the built message is passed on as the source, which
		// buildMessageObj returns unchanged.
		msg.setIsSerialize(isSerialize);
		send(msg, msgType, msgData, topics);
	}
	
}
