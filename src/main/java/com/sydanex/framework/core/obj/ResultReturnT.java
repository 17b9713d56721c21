/*
 * An operation result carrying a code, a message and a payload. A new instance starts at code 200,
 * so SUCCESS returns a fresh object with no message or data.
 */
package com.sydanex.framework.core.obj;

import java.io.Serializable;

/**
 * 带数据的操作返回结果，code为200时表示成功
 */
public class ResultReturnT<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code = 200;

	private String msg;

	private T data;

	/**
	 * Creates a new instance on each call, so setting data on one result never affects another.
	 */
	public static <T> ResultReturnT<T> SUCCESS() {
		return new ResultReturnT<T>();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
