/*
 * Lets one configured topic entry name several comma-separated topics by flattening them whenever
 * the topics are read. For example, {" a,b ", "c"} becomes {"a", "b", "c"}. The configured values
 * are left as they were given.
 */
package com.sydanex.framework.msg.kafka;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.kafka.listener.config.ContainerProperties;

/**
 * 自定义KakfaListener为监听多个主题的配置对象
 * 主要是为解决topic中存在多个用逗号分割的主题情况
 * 
 */
public class CustomContainerProperties extends ContainerProperties {

	public CustomContainerProperties(String... topics) {
		super(topics);
	}

	@Override
	public String[] getTopics() {
		List<String> topicsList = new ArrayList<String>(0);
		String[] topics = super.getTopics();
		for (String topic : topics) {
			// Null, empty and whitespace-only entries are skipped, so if every entry is blank the
			// method returns an empty array.
			if (StringUtils.isEmpty(topic) || StringUtils.isEmpty(topic.trim())) {
				continue;
			} else {
				// Pieces are trimmed, so "a, c" yields "a" and "c", and "a, ,c" yields "a" and "c".
				String[] topicArr = topic.split(",");
				for (String topicName : topicArr) {
					if (StringUtils.isEmpty(topicName) || StringUtils.isEmpty(topicName.trim())) {
						continue;
					}
					// Duplicate names are kept, so "a,a" yields "a" twice.
					topicsList.add(topicName.trim());
				}
			}
		}
		return topicsList.toArray(new String[0]);
	}

}
