package com.sydanex.framework.core.frws.obj;

import java.io.Serializable;

/**
 * 处理service请求过程中需要的信息封装<br/>
 * 授权使用文件服务的应用信息
 *
 */
public class FrwsAppInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Group authAppList entries are compared with this mark, while lookups by st match against the
	 * app map key instead.
	 */
	private String mark;

	/**
	 * 应用授权码，如 frws.sdk.key
	 */
	private String code;

	/**
	 * 获取应用名称
	 * 
	 * @return String 应用名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置应用名称
	 * 
	 * @param name
	 *            应用名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取应用标识
	 * 
	 * @return String 应用标识
	 */
	public String getMark() {
		return mark;
	}

	/**
	 * 设置应用标识
	 * 
	 * @param mark
	 *            应用标识
	 */
	public void setMark(String mark) {
		this.mark = mark;
	}

	/**
	 * 获取应用授权码
	 * 
	 * @return String 应用授权码
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 设置应用授权码
	 * 
	 * @param code
	 *            应用授权码
	 */
	public void setCode(String code) {
		this.code = code;
	}
}
