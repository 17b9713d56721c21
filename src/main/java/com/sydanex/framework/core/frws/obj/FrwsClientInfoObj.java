package com.sydanex.framework.core.frws.obj;

import java.io.Serializable;

/**
 * 处理service请求过程中需要的信息封装<br/>
 * 文件服务客户端信息
 *
 */
public class FrwsClientInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Client lists are split on commas and each part looked up as a mark, so a mark containing a
	 * comma cannot be selected.
	 */
	private String mark;

	/**
	 * 客户端访问文件服务的根路径
	 */
	private String clientRootUrl;

	/**
	 * 获取客户端名称
	 * 
	 * @return String 客户端名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置客户端名称
	 * 
	 * @param name
	 *            客户端名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取客户端标识
	 * 
	 * @return String 客户端标识
	 */
	public String getMark() {
		return mark;
	}

	/**
	 * 设置客户端标识
	 * 
	 * @param mark
	 *            客户端标识
	 */
	public void setMark(String mark) {
		this.mark = mark;
	}

	/**
	 * 获取客户端根路径
	 * 
	 * @return String 客户端根路径
	 */
	public String getClientRootUrl() {
		return clientRootUrl;
	}

	/**
	 * 设置客户端根路径
	 * 
	 * @param clientRootUrl
	 *            客户端根路径
	 */
	public void setClientRootUrl(String clientRootUrl) {
		this.clientRootUrl = clientRootUrl;
	}
}
