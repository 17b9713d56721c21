/*
 * Presents an array of beans as a row cursor: position 0 is before the first row, 1 to n are rows
 * and n+1 is after the last. Construction or setBeanData takes the class of the first element,
 * builds one column per property PropertyUtil reports for that class, and leaves the cursor before
 * the first row. Row data is read from the current bean through PropertyUtil as a property map.
 */
package com.sydanex.framework.core.data.set;

import com.sydanex.framework.core.obj.ColumnObject;
import com.sydanex.framework.core.utils.reflect.PropertyUtil;

import java.util.Map;

/**
 * 实体数组类型数据集
 *
 * @param <T>
 */
public class BeanArrayDataSet<T> implements IDataResultSet {

	/**
	 * 实体数组对象
	 */
	private T[] beanData = null;

	/**
	 * Taken from the first element only; stays null for an empty or null array, which makes
	 * getRowData return null and leaves columns null.
	 */
	private Class<?> beanClass = null;

	/**
	 * 实体字段扩展对象
	 */
	private ColumnObject[] columns = null;

	/**
	 * 当前实体数据
	 */
	private T currentData = null;

	/**
	 * 当前行
	 */
	private int currentRow = 0;

	// =========================================================================
	// CONSTRUCTOR
	// =========================================================================

	public BeanArrayDataSet() {

	}

	/**
	 * 构建实体数组
	 * @param data
	 */
	public BeanArrayDataSet(T[] data) {
		this.beanData = data;
		this.init();
	}

	/**
	 * 设置并初始化实体数组
	 * @param beanData
	 */
	public void setBeanData(T[] beanData) {
		this.beanData = beanData;
		this.beanClass = null;
		this.columns = null;
		this.currentData = null;
		this.currentRow = 0;
		this.init();
	}

	@Override
	public boolean next(){
		if (!hasBeanData()) {
			return false;
		}
		boolean result = false;
		// On the last row a further call returns false and leaves the cursor and current bean as
		// they are; it does not move to n+1.
		if (currentRow < beanData.length) {
			result = true;
			currentRow++;
			currentData = beanData[currentRow - 1];
		}
		return result;
	}

	@Override
	public boolean absolute(int row){
		if (!hasBeanData()) {
			return false;
		}
		boolean result = false;
		// Only rows 1 to n are accepted; any other value returns false without moving the cursor.
		if (row <= beanData.length && row > 0) {
			result = true;
			currentRow = row;
			currentData = beanData[row - 1];
		}
		return result;
	}

	@Override
	public void afterLast(){

		if (!hasBeanData()) {
			return;
		}
		this.currentData = null;

		this.currentRow = beanData.length + 1;
	}

	@Override
	public void beforeFirst(){
		if (!hasBeanData()) {
			return;
		}
		this.currentData = null;

		this.currentRow = 0;
	}

	@Override
	public boolean first(){
		if (!hasBeanData()) {
			return false;
		}
		this.currentRow = 1;

		this.currentData = beanData[0];

		return true;
	}

	@Override
	public boolean last(){
		if (!hasBeanData()) {
			return false;
		}
		this.currentRow = beanData.length;

		this.currentData = beanData[currentRow - 1];

		return true;
	}

	@Override
	public int getRow() {
		// The after-last position n+1 is reported as n, so this value alone can't tell it from the
		// last row.
		return currentRow > beanData.length ? beanData.length : currentRow;
	}

	@Override
	public ColumnObject[] getColumns(){
		return this.columns;
	}

	@Override
	public Object getObject(String columnLabel) {
		Object value = null;
		Map<String, Object> rowData = this.getRowData();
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
		Map<String, Object> result = null;
		if (this.beanClass == null) {
			return result;
		}
		try {
			result = PropertyUtil.getObjectProps(this.beanClass, this.currentData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public long getRowsCount() {
		// 使用原始游标位置，以便能恢复到最后一行之后
		int pos = this.currentRow;

		int total = 0;
		// Example with 3 beans and the cursor after the last row: pos is 4, last moves to row 3,
		// total is 3, and since pos equals length+1 afterLast restores it. An empty array makes
		// last return false, so 0 is returned and nothing moves.
		boolean lastValue = this.last();
		if (lastValue) {
			total = getRow();
			if (pos == 0) {
				this.beforeFirst();
			} else if (pos == beanData.length + 1) {
				this.afterLast();
			} else {
				this.absolute(pos);
			}
		}
		return total;
	}

	/**
	 * 判断实体数组是否存在
	 * @return
	 */
	private boolean hasBeanData() {
		if (this.beanData == null || this.beanData.length == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 设置实体类名
	 */
	private void setEntityClass(){
		if (!hasBeanData()) {
			return;
		}
		this.first();
		this.beanClass = currentData.getClass();
		this.beforeFirst();
	}

	/**
	 * 设置字段扩展对象
	 */
	private void setColumns() {
		if (this.beanClass == null) {
			return;
		}
		Map<String, String> props = PropertyUtil.getClassAllProps(this.beanClass);
		if (props.size() == 0) {
			return;
		}
		ColumnObject[] columns = new ColumnObject[props.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : props.entrySet()) {
			ColumnObject column = new ColumnObject();
			String propName = entry.getKey();
			column.setName(propName);
			column.setType(props.get(propName));
			column.setDesc(propName);
			columns[i] = column;
			i++;
		}
		this.columns = columns;
	}

	/**
	 * 初始化实体类名、字段扩展对象
	 */
	private void init() {
		// Order matters: setColumns reads beanClass, which setEntityClass fills in.
		this.setEntityClass();
		this.setColumns();
	}

}
