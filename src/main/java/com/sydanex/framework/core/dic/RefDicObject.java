/*
 * Extends DicObj with the details of a dictionary whose items come from a data table: each item's
 * code, name, full pinyin and pinyin initials, and also the table name and mark, its primary key,
 * the ordering clauses, the data source name and mark, and a filter rule. Apart from
 * serialVersionUID, it adds only private fields with plain getters and setters. The category,
 * name, mark and id fields, including id generation when id is empty, come from DicObj.
 */
package com.sydanex.framework.core.dic;

import java.io.Serializable;

/**
 * 基于数据表的字典对象
 */
public class RefDicObject extends DicObj implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 字典项编码
	 */
	private String fcode;
	
	/**
	 * 字典项名称
	 */
	private String fname;
	
	/**
	 * 字典项全拼
	 */
	private String ffpy;
	
	/**
	 * 字典项拼音首字母
	 */
	private String fspy;
	
	/**
	 * 字典解析表名称
	 */
	private String tableName;
	
	/**
	 * 字典解析表标识
	 */
	private String tableMark;
	
	/**
	 * 解析表主键
	 */
	private String fpk;
	
	/**
	 * 排序字段语句
	 */
	private String orders;
	
	/**
	 * 数据源名称
	 */
	private String sourceName;
	
	/**
	 * 数据源标识
	 */
	private String sourceMark;
	
	/**
	 * 字典项排序字段
	 */
	private String forders;
	
	/**
	 * 过滤规则
	 */
	private String filterRule;

	/**
	 * These accessors do no checks: null or empty values are stored and returned as given, unlike
	 * the inherited id.
	 */
	public String getFcode() {
		return fcode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getFfpy() {
		return ffpy;
	}

	public void setFfpy(String ffpy) {
		this.ffpy = ffpy;
	}

	public String getFspy() {
		return fspy;
	}

	public void setFspy(String fspy) {
		this.fspy = fspy;
	}

	public String getTableMark() {
		return tableMark;
	}

	public void setTableMark(String tableMark) {
		this.tableMark = tableMark;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSourceMark() {
		return sourceMark;
	}

	public void setSourceMark(String sourceMark) {
		this.sourceMark = sourceMark;
	}

	public String getFpk() {
		return fpk;
	}

	public void setFpk(String fpk) {
		this.fpk = fpk;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getForders() {
		return forders;
	}

	public void setForders(String forders) {
		this.forders = forders;
	}

	public String getFilterRule() {
		return filterRule;
	}

	public void setFilterRule(String filterRule) {
		this.filterRule = filterRule;
	}
	
}
