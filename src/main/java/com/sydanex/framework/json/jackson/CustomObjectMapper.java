/*
 * Jackson ObjectMapper preset to ignore unknown JSON properties and to accept single-quoted
 * strings and unquoted field names. Dates are read and written with a SimpleDateFormat pattern
 * that defaults to yyyy-MM-dd HH:mm:ss and can be changed through setDateFormatPattern.
 */
package com.sydanex.framework.json.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 自定义对象映射
 * 
 */
public class CustomObjectMapper extends ObjectMapper {

	private static final long serialVersionUID = 1L;

	/** 日期格式化参数 */
	private String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";

	public CustomObjectMapper() {
		super();
		// 允许对象忽略json中不存在的属性
		this.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		// 允许单引号和不带引号的字段名
		this.enableSimple(true);

		// 如果dateFormatPattern属性为空，设置日期默认格式为'yyyy-MM-dd
		// HH:mm:ss'
		if (this.dateFormatPattern == null) {
			this.dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
		}
		// 创建自定义日期格式
		DateFormat dateFormat = new SimpleDateFormat(this.dateFormatPattern);
		// 数据加入json转换器
		this.setDateFormat(dateFormat);
	}

	/**
	 * 允许单引号和不带引号的字段名
	 */
	private void enableSimple(boolean value) {
		// Both parser features follow the one flag, so passing false turns them off together.
		this.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, value);
		this.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, value);
	}

	public void setDateFormatPattern(String dateFormatPattern) {
		this.dateFormatPattern = dateFormatPattern;

		// 如果dateFormatPattern属性为空，设置日期默认格式为'yyyy-MM-dd
		// HH:mm:ss'
		if (this.dateFormatPattern == null) {
			// Passing null restores the default pattern rather than clearing the date format; each
			// call replaces the mapper's format with a new SimpleDateFormat.
			this.dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
		}
		// 创建自定义日期格式
		DateFormat dateFormat = new SimpleDateFormat(this.dateFormatPattern);
		// 数据加入json转换器
		this.setDateFormat(dateFormat);
	}

}
