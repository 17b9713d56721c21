/*
 * Formats dates with a new SimpleDateFormat for each call, so concurrent callers share no
 * formatter state.
 */
package com.sydanex.framework.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * 按格式输出日期，日期为null时返回空串
	 */
	public static String getDateFormat(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
