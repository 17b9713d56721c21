/*
 * Base for exporters: callers set the result set and column list, then call export, and a subclass
 * walks the rows using the helpers here. For each cell, getMapperFieldValue takes a raw value from
 * the row map, either by field name or through a Groovy expression. dataFormat then turns that
 * value into a string by value type and pattern, and maps it through an optional dictionary.
 * checkExportInfo decides whether an export may run, and dataFilter decides row by row whether a
 * row is skipped.
 */
package com.sydanex.framework.core.iae.export;

import com.sydanex.framework.core.data.set.DbDataResultSet;
import com.sydanex.framework.core.data.set.IDataResultSet;
import com.sydanex.framework.core.dic.DicUtil;
import com.sydanex.framework.core.iae.column.IExportColumn;
import com.sydanex.framework.core.shell.groovy.GroovyShellEngine;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.spring.utils.SpringDateUtil;

import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据导出抽象类
 */
public abstract class AbstractExport {
	/**
	 * 数据
	 */
	private IDataResultSet data;
	
	/**
	 * 导出列的信息
	 */
	private List<IExportColumn> exportColumns;
	
	/**
	 * 是否需要对数据字段进行排序
	 */
	private boolean isNeedOrder=false;
	/**
	 * 设置是否需要对实体字段排序，true需要排序，false不需要排序，默认为false不需要排序
	 * @param isNeedOrder the isNeedOrder to set
	 */
	public void setIsNeedOrder(boolean isNeedOrder) {
		// Must be set before setExportColumns, because columns are sorted only at the moment the
		// list is assigned.
		this.isNeedOrder = isNeedOrder;
	}

	/**
	 * @return the data
	 */
	public IDataResultSet getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(IDataResultSet data) {
		this.data = data;
	}
	

	/**
	 * @return the exportColumns
	 */
	public List<IExportColumn> getExportColumns() {
		return exportColumns;
	}

	/**
	 * @param exportColumns the exportColumns to set
	 */
	public void setExportColumns(List<IExportColumn> exportColumns) {
		// The caller's own list is stored and, when ordering is on, sorted in place.
		this.exportColumns = exportColumns;
		if (this.exportColumns != null && this.exportColumns.size() > 0) {
			// 列排序
			if(isNeedOrder){
				Collections.sort(this.exportColumns, new Comparator<IExportColumn>() {
					@Override
					public int compare(IExportColumn o1, IExportColumn o2) {
						// Sorts ascending by columnOrderId; Collections.sort is stable, so columns
						// with equal ids keep their given order.
						return o1.getColumnOrderId() - o2.getColumnOrderId();
					}
				});
			}
			
		}
	}

	/**
	 * 执行导出操作的具体方法，由子类实现
	 * @param out
	 */
	public abstract void export(OutputStream out);
	
	/**
	 * 检验程序运行所需要的数据
	 * @return
	 */
	public boolean checkExportInfo() {
		if (data == null) {
			return false;
		}
		if (exportColumns == null || exportColumns.size() == 0) {
			return false;
		}
		// A DbDataResultSet passes without a row count check; any other result set needs at least
		// one row.
		if (data instanceof DbDataResultSet || data.getRowsCount() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 验证是否需要对数据行排除（不需要写入文件中）
	 * @param rowData
	 * @param filterExpression
	 * @return
	 */
	public boolean dataFilter(Map<String,Object> rowData,String filterExpression){
		// Returns true when the row should be skipped. A null or blank expression, or a null
		// script result, gives false, so the row is kept.
		Boolean result = false;
		if(!StringUtils.isNullBlank(filterExpression)){
			Map<String,Object> row = new HashMap<String,Object>(0);
			row.put("row", rowData);//转换数据行数据对象
			// The script sees the row map under the name row and must return a Boolean or null.
			result = (Boolean)GroovyShellEngine.getInstance().execute(filterExpression, row);
			if(result == null){
				result = false;
			}
		}
		return result;
	}

	
	/**
	 * 将数据集中映射字段的值取出来
	 * @param rowData 
	 * @param exportColumn
	 * @return
	 */
	public Object getMapperFieldValue(Map<String, Object> rowData, IExportColumn exportColumn) {
		Object result = null;
		// 取出要填充到行里面的值
		String fieldName = exportColumn.getSourceFieldName();
		// A non-blank source field takes precedence: if the row lacks that key the result is null
		// and the expression is not tried.
		if(!StringUtils.isNullBlank(fieldName)){//如果对于的字段名存在
			if(rowData.containsKey(fieldName)){//如果此数据行中包含了对应的字段名
				result = rowData.get(fieldName);
			}
		}else if(!StringUtils.isNullBlank(exportColumn.getValueExpression())){
			Map<String,Object> row = new HashMap<String,Object>(0);
			row.put("row", rowData);//转换数据行数据对象
			// The expression sees the row map as row, and its result is returned unformatted.
			result = GroovyShellEngine.getInstance().execute(exportColumn.getValueExpression(), row);
		}
		return result;
	}

	/**
	 * 数据数据格式化
	 * 
	 * @param exportColumn
	 * @param value
	 * @return
	 */
	public String dataFormat(IExportColumn exportColumn, Object value) {
		String valueType = exportColumn.getValueType();
		String pattern = exportColumn.getFormatPatten();
		String result = "";
		// A null value gives an empty string and skips the dictionary step.
		if (value == null) {
			return result;
		}
		// An unrecognised value type leaves the result as an empty string, which can still match a
		// dictionary key.
		if ("text".equals(valueType)) {
			result = String.valueOf(value);
		} else if ("number".equals(valueType)) {
			if (!StringUtils.isNullBlank(pattern)) {
				DecimalFormat decimalFormat = new DecimalFormat(exportColumn.getFormatPatten());
				// For example, the pattern #,##0.00 turns 1234.5 into 1,234.50.
				result = decimalFormat.format(value);
			} else {
				result = String.valueOf(value);
			}
		} else if ("date".equals(valueType)) {
			Date date = null;
			if(value instanceof String){
				// String values are parsed first; when parsing gives null, the result is an empty
				// string.
				date = SpringDateUtil.parse(String.valueOf(value));
			}else{
				date = (Date)value;
			}
			if(date != null){
				SimpleDateFormat dateFormat = null;
				if (!StringUtils.isNullBlank(pattern)) { // 如果指定了格式化模式
					dateFormat = new SimpleDateFormat(pattern);
				} else {
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}
				result = dateFormat.format(date);
			}else{
				result = "";
			}
		}
		//对数据字典数据进行转换
		if (exportColumn.getDicInfo() != null) {
			Object dicInfo = exportColumn.getDicInfo(); // 数据字典内容
			try {
				if ("default".equals(exportColumn.getDicType())) { // 数据字典类型:默认在数据字典中查询
					if (StringUtils.isNotEmpty((String)dicInfo)) {
						// The lookup runs on the formatted string, so a number pattern must
						// produce the same form as the dictionary keys.
						result = DicUtil.translate((String)dicInfo, result);
					}
				} else if("json".equals(exportColumn.getDicType())){ //数据字典类型：json格式，json格式里面存放Map对象
					if (StringUtils.isNotEmpty((String)dicInfo)) {
						Map<String,String> dic = JsonUtil.getObjectFromJsonString((String) dicInfo,Map.class);
						// Only an exact key match replaces the value, and unmatched values pass
						// through; for example, dicInfo {"1":"Yes"} turns text 1 into Yes.
						if(dic.containsKey(result)){//匹配成功
							result =  dic.get(result);
						}
					}
				}else if ("map".equals(exportColumn.getDicType())) {
					if (dicInfo != null && dicInfo instanceof Map) {
						Map<String, String> dic = (Map<String, String>) dicInfo;
						if(dic.containsKey(result)){//匹配成功
							result =  dic.get(result);
						}
					}
				}
			} catch (Exception e) {
				// Any dictionary failure, such as a dicInfo of the wrong type, is printed and the
				// formatted value is returned unchanged.
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns the bytes produced by the subclass's most recent export.
	 */
	public abstract byte[] getFileData();
}
