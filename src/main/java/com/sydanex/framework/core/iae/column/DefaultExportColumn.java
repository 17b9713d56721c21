/*
 * Mutable column definition that AbstractExport reads through IExportColumn. Its defaults are
 * value type text, order 0 and dictionary type default with no dictionary info. A column with only
 * its source and destination names set therefore exports the raw value as a string.
 */
package com.sydanex.framework.core.iae.column;

public class DefaultExportColumn implements IExportColumn{
	/**
	 * 源字段名
	 */
	private String sourceFieldName;
	/**
	 * 目标字段名
	 */
	private String destFieldName;
	/**
	 * 数据类型(text|number|date)
	 */
	private String valueType="text";
	/**
	 * 数据转换表达式
	 */
	private String valueExpression;
	
	/**
	 * 格式化模式，例如日期类型的yyyy-MM-dd
	 */
	private String formatPatten;
	
	/**
	 * 列的序号
	 */
	private int columnOrderId=0;
	/**
	 * 数据字典类型：default表示在数据字典中查询 json表示使用json格式的Map map表示使用Map对象
	 */
	private String dicType="default";
	/**
	 * 字典信息
	 */
	private Object dicInfo;

	@Override
	public String getSourceFieldName() {
		return sourceFieldName;
	}

	public void setSourceFieldName(String sourceFieldName) {
		this.sourceFieldName = sourceFieldName;
	}

	@Override
	public String getDestFieldName() {
		return destFieldName;
	}

	public void setDestFieldName(String destFieldName) {
		this.destFieldName = destFieldName;
	}

	@Override
	public String getValueType() {
		return valueType;
	}

	/**
	 * dataFormat handles only text, number and date; any other value yields an empty string before
	 * dictionary translation.
	 */
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	@Override
	public String getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(String valueExpression) {
		this.valueExpression = valueExpression;
	}

	@Override
	public String getFormatPatten() {
		return formatPatten;
	}

	public void setFormatPatten(String formatPatten) {
		this.formatPatten = formatPatten;
	}

	@Override
	public int getColumnOrderId() {
		return columnOrderId;
	}

	/**
	 * Read only when AbstractExport sorts the columns, which it does inside setExportColumns when
	 * ordering is switched on.
	 */
	public void setColumnOrderId(int columnOrderId) {
		this.columnOrderId = columnOrderId;
	}

	@Override
	public String getDicType() {
		return dicType;
	}

	public void setDicType(String dicType) {
		this.dicType = dicType;
	}

	@Override
	public Object getDicInfo() {
		return dicInfo;
	}

	/**
	 * dataFormat casts this to String for the default and json types and needs a Map for the map
	 * type. On a mismatch the error is caught there and the formatted value is kept.
	 */
	public void setDicInfo(Object dicInfo) {
		this.dicInfo = dicInfo;
	}
}
