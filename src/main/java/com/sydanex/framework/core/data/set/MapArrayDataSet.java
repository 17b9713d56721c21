/*
 * Presents an array of maps as a row cursor: 0 is before the first row, 1 to n are rows and n+1 is
 * after the last. The columns come from the keys of the first map only, each typed by the simple
 * class name of its value, and setting data leaves the cursor before the first row. getRowData
 * returns the current array element itself, so changes to it reach the array.
 */
package com.sydanex.framework.core.data.set;

import com.sydanex.framework.core.obj.ColumnObject;

import java.util.Map;

/**
 * MapArrayDataSet
 *
 */
public class MapArrayDataSet implements IDataResultSet {

	/**
	 * Map数组对象
	 */
	private Map[] mapData = null;

	/**
	 * 实体字段扩展对象
	 */
	private ColumnObject[] columns = null;

	/**
	 * 当前行数据
	 */
	private Map<String, Object> currentRowData = null;

	/**
	 * 当前行
	 */
	private int currentRow = 0;

	// =========================================================================
	// CONSTRUCTOR
	// =========================================================================

	/**
	 * MapArrayDataSet
	 */
	public MapArrayDataSet() {

	}

	/**
	 * 构建Map数组
	 * @param data
	 */
	public MapArrayDataSet(Map[] data) {
		this.mapData = data;
		this.setColumns();
	}

	/**
	 * 设置Map数组并初始化字段扩展对象
	 * @param data
	 */
	public void setMapData(Map[] data) {
		this.mapData = data;
		this.columns = null;
		this.currentRowData = null;
		this.currentRow = 0;
		this.setColumns();
	}

	@Override
	public boolean next(){
		if (!hasMapData()) {
			return false;
		}
		boolean result = false;
		// On the last row a further call returns false and keeps the current map in place rather
		// than moving to n+1.
		if (currentRow < mapData.length) {
			result = true;
			currentRow++;
			currentRowData = mapData[currentRow - 1];
		}
		return result;
	}

	@Override
	public boolean absolute(int row) {
		if (!hasMapData()) {
			return false;
		}
		boolean result = false;
		if (row <= mapData.length && row > 0) {
			result = true;
			currentRow = row;
			this.currentRowData = mapData[row - 1];
		}
		return result;
	}

	@Override
	public void afterLast(){

		if (!hasMapData()) {
			return;
		}
		this.currentRowData = null;

		this.currentRow = this.mapData.length + 1;
	}

	@Override
	public void beforeFirst(){
		if (!hasMapData()) {
			return;
		}
		this.currentRowData = null;

		this.currentRow = 0;
	}

	@Override
	public boolean first() {
		if (!hasMapData()) {
			return false;
		}
		this.currentRow = 1;

		this.currentRowData = mapData[0];

		return true;
	}

	@Override
	public boolean last() {
		if (!hasMapData()) {
			return false;
		}
		this.currentRow = this.mapData.length;

		this.currentRowData = mapData[currentRow - 1];

		return true;
	}

	@Override
	public int getRow(){
		// An after-last cursor (n+1) is reported as n.
		return currentRow > this.mapData.length ? this.mapData.length
				: currentRow;
	}

	@Override
	public ColumnObject[] getColumns(){
		return this.columns;
	}

	@Override
	public Object getObject(String columnLabel)
	{
		Object value = null;
		Map<String, Object> rowData = this.getRowData();
		// Before the first row or after the last the current map is null, so null is returned for
		// every label.
		if (rowData == null) {
			return value;
		}
		if (rowData.containsKey(columnLabel)) {
			value = rowData.get(columnLabel);
		}
		return value;
	}

	@Override
	public Map<String, Object> getRowData() {
		return this.currentRowData;
	}

	@Override
	public long getRowsCount() {
		// 使用原始游标位置，以便能恢复到最后一行之后
		int pos = this.currentRow;

		int total = 0;
		// An empty or null array makes last return false, so 0 is returned and the cursor stays
		// put; otherwise the raw position is restored, with length+1 sent back to afterLast.
		boolean lastValue = this.last();
		if (lastValue) {
			total = this.getRow();
			if (pos == 0) {
				this.beforeFirst();
			} else if (pos == this.mapData.length + 1) {
				this.afterLast();
			} else {
				this.absolute(pos);
			}
		}
		return total;
	}

	/**
	 * 判断Map数组是否存在
	 * @return
	 */
	private boolean hasMapData() {
		if (mapData == null || mapData.length == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 设置字段扩展对象
	 */
	private void setColumns() {
		if (!hasMapData()) {
			return;
		}
		this.first();
		Map<String, Object> data = this.currentRowData;
		ColumnObject[] columns = new ColumnObject[data.size()];
		int i = 0;
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			ColumnObject column = new ColumnObject();
			String propName = entry.getKey();
			column.setName(propName);
			// A null value leaves the column type unset; later rows with other keys or value types
			// do not change the columns.
			if (data.get(propName) != null) {
				column.setType(data.get(propName).getClass().getSimpleName());
			}
			column.setDesc(propName);
			columns[i] = column;
			i++;
		}
		// Undoes the move made by first, so a fresh data set starts before the first row.
		this.beforeFirst();
		this.columns = columns;
	}
}
