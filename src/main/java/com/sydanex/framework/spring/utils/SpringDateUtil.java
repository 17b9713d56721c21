/*
 * Parses date strings with Spring's DateFormatter under Locale.CHINA, and any parse failure
 * becomes null. The one-argument parse tries a fixed list of patterns in turn. convertDate parses
 * a date and only logs a label made of the year, a two-digit month and a week number. Weeks count
 * from each month's first-week Monday, and the two helpers give the days of the year where a
 * month's first week starts and its last week ends.
 */
package com.sydanex.framework.spring.utils;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.format.datetime.DateFormatter;

public class SpringDateUtil {
	/**
	 * 日志
	 */
	private static final Logger log = LoggerFactory.getLogger(SpringDateUtil.class);
	
	/**
	 * 时间转换<br>
	 * @see DateFormatter
	 * @param dateString 时间字符串
	 * @param pattern 时间格式
	 * @return 转换后的时间，无法转换时返回null
	 */
	public static Date parse(String dateString, String pattern) {
		if (dateString == null || dateString.length() == 0) {
			return null;
		}
		if (pattern == null || pattern.length() == 0) {
			return null;
		}
		DateFormatter dateFormat = new DateFormatter(pattern);
		Date date = null;
		try {
			date = dateFormat.parse(dateString, Locale.CHINA); 
		} catch (Exception e) {
		}
		return date;
	}
	

	/**
	 * Within each style the patterns run from most to least precise, because DateFormat.parse
	 * ignores trailing text. If a shorter pattern came first, it would accept a string that has a
	 * time and set the result to midnight.
	 */
	public static Date parse(String dateString) {
		if (StringUtils.isNullBlank(dateString)) {
			return null;
		}
		
		Date result = null;
		String format = "yyyyMMddHHmmss";
		result = parse(dateString, format);
		if (result == null) {
			format = "yyyyMMddHHmm";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyyMMddHH";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyyMMdd";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyy/MM/dd HH:mm:ss";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyy/MM/dd HH:mm";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyy/MM/dd HH";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyy/MM/dd";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyy-MM-dd HH:mm:ss";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyy-MM-dd HH:mm";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyy-MM-dd HH";
			result = parse(dateString, format);
		}
		if (result == null) {
			format = "yyyy-MM-dd";
			result = parse(dateString, format);
		}
		
		return result;
	}
	
	
	public static void convertDate(String dateString, String pattern) {
		String result = "";
		Date date = parse(dateString, pattern);
		if (date == null) {
			return;
		}
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		int year = calender.get(Calendar.YEAR);
		int month = calender.get(Calendar.MONTH);
		// day is the day of the year, and month is 0-based, so January is 0 and prints as 01.
		int day = calender.get(Calendar.DAY_OF_YEAR);
		int weeks = 1;
		int firstWeekStart = 0;
		int lastWeekEnd = 0;
		firstWeekStart = getFirstWeekStart(year, month);
		// A day before its month's first week belongs to the previous month's last week, which is
		// numbered by that month's count of whole weeks; January rolls back to December of the
		// year before.
		if (day < firstWeekStart) {
			//获取上月第一周
			month--;
			if (month < 0) {
				month = Calendar.DECEMBER;
				year--;
			}
			firstWeekStart = getFirstWeekStart(year, month);
			lastWeekEnd = getLastWeekEnd(year, month);
			weeks = (lastWeekEnd - firstWeekStart + 1)/7;
			result = year + "" + ((month + 1) > 9 ? month + 1 : "0" + (month + 1)) + "" + weeks;
			log.info(result);
			return;
		}

		lastWeekEnd = getLastWeekEnd(year, month);
		//获取下月第一周
		if (day > lastWeekEnd) {
			month++;
			if (month > Calendar.DECEMBER) {
				month = Calendar.JANUARY;
				year++;
			}
			result = year + "" + ((month + 1) > 9 ? month + 1 : "0" + (month + 1)) + "" + weeks;
			log.info(result);
			return;
		}

		//本月周次
		weeks = (int) Math.ceil((day - firstWeekStart + 1)/7.0);
		result = year + "" + ((month + 1) > 9 ? month + 1 : "0" + (month + 1)) + "" + weeks;
		log.info(result);
	}

	//得到月的第一周
	private static int getFirstWeekStart(int year, int month) {
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.YEAR, year);
		calender.set(Calendar.MONTH, month);
		calender.set(Calendar.DAY_OF_MONTH, 1);
		int first = calender.get(Calendar.DAY_OF_WEEK);
		// SUNDAY=1 through SATURDAY=7. A 1st that falls Sunday to Thursday moves to the Monday of
		// its calendar week, and which Monday that is follows the default locale's first weekday.
		// A 1st on Friday or Saturday moves to that Saturday plus two days, which is the next
		// Monday.
		if (first < Calendar.FRIDAY) {
			calender.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else {
			calender.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			calender.add(Calendar.DAY_OF_MONTH, 2);
		}
		int firstDay = calender.get(Calendar.DAY_OF_YEAR);
		//如果年份变更
		if (calender.get(Calendar.YEAR) < year) {
			calender.set(Calendar.YEAR, year);
			calender.set(Calendar.MONTH, 0);
			calender.set(Calendar.DAY_OF_MONTH, 0);
			firstDay = firstDay - calender.get(Calendar.DAY_OF_YEAR);
		}
		return firstDay;
	}

	//获取月的最后一周
	private static int getLastWeekEnd(int year, int month) {
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.YEAR, year);
		calender.set(Calendar.MONTH, month+1);
		calender.set(Calendar.DAY_OF_MONTH, 0);
		int last = calender.get(Calendar.DAY_OF_WEEK);
		// The month's last day (day 0 of the next month) moves to the Sunday of its calendar week
		// if it falls Sunday to Wednesday. If it falls Thursday to Saturday, it moves to the
		// following Sunday, in the next month.
		if (last < Calendar.THURSDAY) {
			calender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		} else {
			calender.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			calender.add(Calendar.DAY_OF_MONTH, 1);
		}
		int lastDay = calender.get(Calendar.DAY_OF_YEAR);
		//如果年份变更
		if (calender.get(Calendar.YEAR) > year) {
			calender.set(Calendar.MONTH, 0);
			calender.set(Calendar.DAY_OF_MONTH, 0);
			lastDay = calender.get(Calendar.DAY_OF_YEAR) + lastDay;
		}
		return lastDay;
	}
}
