/*
 * An API call result with the same members as DataExchangeResult; the static factory returns a
 * new, empty instance typed by the caller.
 */
package com.sydanex.framework.api;

import com.sydanex.framework.data.exchange.DataExchangeResult;

/**
 * 接口调用结果，与数据交换结果的成员相同
 *
 * @param <T>
 */
public class ApiReturnResult<T> extends DataExchangeResult<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * 获取新的实例（带数据类型）
	 */
	public static <E> ApiReturnResult<E> newResultWithType(Class<E> clz) {
		return new ApiReturnResult<E>();
	}
}
