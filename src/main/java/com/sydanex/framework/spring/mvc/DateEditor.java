/*
 * Lets Spring bind request text to a date by passing it to SpringDateUtil.parse and storing
 * whatever that returns as the editor's value.
 */
package com.sydanex.framework.spring.mvc;

import com.sydanex.framework.spring.utils.SpringDateUtil;

import java.beans.PropertyEditorSupport;

/**
 * 请求参数到日期的转换，支持SpringDateUtil能识别的各种格式，无法识别时为null
 */
public class DateEditor extends PropertyEditorSupport {

	@Override
	public void setAsText(String text) {
		setValue(SpringDateUtil.parse(text));
	}
}
