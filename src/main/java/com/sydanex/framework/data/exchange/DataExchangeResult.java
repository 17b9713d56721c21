/*
 * Carries the outcome of one data exchange: a payload, a status code, a message and a success
 * flag. The code and the flag are kept in step by their setters: setting the code to the error
 * constant clears the flag and setting the success constant sets it, while setting the flag
 * rewrites the code only when it holds the opposite constant. A new instance starts as a success
 * with code 200 and a success message, and both factories return such an instance.
 */
package com.sydanex.framework.data.exchange;

import java.io.Serializable;

/**
 * 数据交换结果
 *
 * @param <T>
 */
public class DataExchangeResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String SUCCESS_CODE = "200";
	public final static String ERROR_CODE = "500";

	/**
	 * 数据
	 */
	private T data = null;

	/**
	 * 状态码
	 */
	private String code = SUCCESS_CODE;

	/**
	 * 消息
	 */
	private String message = "数据交换成功";

	/**
	 * 是否成功
	 */
	private Boolean isSuccess = true;

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;

		// A null flag is treated as success, so after this setter the getter does not return null.
		if (this.isSuccess == null)
			this.isSuccess = true;

		// Only the two known codes are swapped: setIsSuccess(false) on code 200 gives 500, but on
		// a custom code such as 404 it keeps 404.
		if (this.isSuccess) { // 成功

			if (ERROR_CODE.equals(this.code))
				this.code = SUCCESS_CODE;

		} else { // 失败

			if (SUCCESS_CODE.equals(this.code))
				this.code = ERROR_CODE;
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;

		// Other codes leave the flag as it was, so setCode("404") on a fresh result still reports
		// success.
		if (ERROR_CODE.equals(this.code)) {
			this.isSuccess = false;
		} else if (SUCCESS_CODE.equals(this.code)) {
			this.isSuccess = true;
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * 获取新的实例（带数据）
	 * 
	 * @param data
	 * @return
	 */
	public static <E> DataExchangeResult<E> newResultWithData(E data) {

		DataExchangeResult<E> result = new DataExchangeResult<E>();
		result.data = data;

		return result;
	}

	/**
	 * 获取新的实例（带数据类型）
	 * 
	 * @return
	 */
	public static <E> DataExchangeResult<E> newResultWithType(Class<E> clz) {

		// The class argument only fixes the type parameter E; it is neither stored nor read.
		return new DataExchangeResult<E>();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DataExchangeResult [code=");
		builder.append(code);
		builder.append(", message=");
		builder.append(message);
		builder.append(", isSuccess=");
		builder.append(isSuccess);
		builder.append(", data=");
		builder.append(data);
		builder.append("]");
		return builder.toString();
	}
}
