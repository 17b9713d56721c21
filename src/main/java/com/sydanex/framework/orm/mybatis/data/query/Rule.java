/*
 * Holds one filter condition as five unchecked string properties that may each be null; the value
 * stays text here, and nothing in this class converts it with type and format or checks op against
 * RuleOperator.
 */
package com.sydanex.framework.orm.mybatis.data.query;

/**
 * 单个查询条件：字段、操作符(RuleOperator的名称)、值、值类型(如date)及日期格式
 */
public class Rule {
	private String field;
	private String op;
	private String value;
	private String type;
	private String format;
	
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String getOp() {
		return op;
	}
	public void setOp(String op) {
		this.op = op;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
}
