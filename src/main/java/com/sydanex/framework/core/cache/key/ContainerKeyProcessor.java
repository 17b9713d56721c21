package com.sydanex.framework.core.cache.key;

/**
 * 容器key处理器
 * 
 */
public interface ContainerKeyProcessor {
	
	/***
	 * 对key进行编码
	 * @Description <p> 对key进行编码 </p>
	 * @param containerName
	 * @param keyObj
	 * @return 编码后的key
	 */
	Object encode(String containerName, Object keyObj);
	
	/***
	 * 对key进行解码
	 * @Description <p> 对key进行解码 </p>
	 * @param containerName
	 * @param keyObj 编码后的key
	 * @return 解码后的key
	 */
	Object decode(String containerName, Object keyObj);

}
