package com.sydanex.framework.spring.event;

/**
 * 事件处理接口
 * 
 * 
 */

public interface EventHandle {

	/**
	 * 事件处理逻辑方法
	 * 
	 * @param fe
	 *            事件
	 */
	void done(FrameworkEvent fe);

}
