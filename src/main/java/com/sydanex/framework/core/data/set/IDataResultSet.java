package com.sydanex.framework.core.data.set;

import com.sydanex.framework.core.obj.ColumnObject;

import java.util.Map;

/**
 * 
 * 数据集接口
 *
 */
public interface IDataResultSet {

	/**
	 * Moves the cursor down one row from its current position. The cursor is
	 * initially positioned before the first row; the first call to the method
	 * <code>next</code> makes the first row the current row; the second call
	 * makes the second row the current row, and so on.
	 *
	 * @return <code>true</code> if the new current row is valid;
	 *         <code>false</code> if there are no more rows
	 */
	boolean next();

	/**
	 * Moves the cursor to the given row number. The first row is row 1,
	 * the second is row 2, and so on.
	 *
	 * @param row
	 *            the number of the row to which the cursor should move
	 * @return <code>true</code> if the cursor is on the result set;
	 *         <code>false</code> otherwise
	 */
	boolean absolute(int row);

	/**
	 * Moves the cursor to the end of this data set, just after the last row.
	 * This method has no effect if the data set contains no rows.
	 */
	void afterLast();

	/**
	 * Moves the cursor to the front of this data set, just before the first
	 * row. This method has no effect if the data set contains no rows.
	 */
	void beforeFirst();

	/**
     * Moves the cursor to the first row in this data set.
     *
     * @return <code>true</code> if the cursor is on a valid row;
     * <code>false</code> if there are no rows in the data set
     */
    boolean first() ;

	/**
     * Moves the cursor to the last row in this data set.
     *
     * @return <code>true</code> if the cursor is on a valid row;
     * <code>false</code> if there are no rows in the data set
     */
	boolean last();

	/**
	 * Retrieves the current row number. The first row is number 1, the second
	 * number 2, and so on.
	 *
	 * @return the current row number
	 */
	int getRow();

	/**
	 * 获取字段扩展对象数组（name：字段名称，desc：字段描述/字段标签，type：字段类型）
	 * @return
	 */
	ColumnObject[] getColumns();

	/**
	 * Gets the value of the designated column in the current row as a Java
	 * object.
	 *
	 * @param columnLabel
	 *            the label for the column
	 * @return a <code>Object</code> holding the column value
	 */
	Object getObject(String columnLabel);

	/**
	 * 获取行数量
	 */
	long getRowsCount();

	/**
	 * 获取当前行的Map格式数据（key：字段名称，value：字段值）
	 */
	Map<String,Object> getRowData();

}
