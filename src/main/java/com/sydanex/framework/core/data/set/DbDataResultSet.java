/*
 * Adapts a JDBC ResultSet to the data-set cursor interface, passing each cursor call straight
 * through and rethrowing checked failures as RuntimeException. Column metadata is rebuilt from
 * ResultSetMetaData on every getColumns call, and getRowData reads each column by its label. The
 * position methods other than next need a scrollable result set.
 */
package com.sydanex.framework.core.data.set;

import com.sydanex.framework.core.obj.ColumnObject;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库数据集
 *
 */
public class DbDataResultSet implements IDataResultSet {

	private ResultSet rs = null;

	// =========================================================================
	// CONSTRUCTOR
	// =========================================================================

	public DbDataResultSet() {

	}

	public DbDataResultSet(ResultSet rs) {
		this.rs = rs;
	}

	// =========================================================================
	// METHOD
	// =========================================================================
	public void setResultSet(ResultSet rs){
		this.rs = rs;
	}

	public ResultSet getResultSet(){
		return this.rs;
	}

	@Override
	public boolean next() {
		boolean result = false;
		try {
			result = rs.next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	@Override
	public boolean absolute(int row) {
		boolean result = false;
		try {
			result = rs.absolute(row);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	@Override
	public void afterLast() {
		try {
			rs.afterLast();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void beforeFirst() {
		try {
			rs.beforeFirst();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean first() {
		boolean result = false;
		try {
			result = rs.first();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	@Override
	public boolean last() {
		boolean result = false;
		try {
			result = rs.last();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return result;
	}

	@Override
	public int getRow() {
		int result = 0;
		try {
			result = rs.getRow();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	@Override
	public ColumnObject[] getColumns() {
		ColumnObject[] columns = null;
		try {
			ResultSetMetaData rmd = rs.getMetaData();
			int count = rmd.getColumnCount();
			columns = new ColumnObject[count];
			// JDBC columns are numbered from 1, so index i maps to column i+1; desc holds the
			// label, which can differ from the name when the query uses an alias.
			for (int i = 0; i < count; i++) {
				ColumnObject column = new ColumnObject();
				column.setName(rmd.getColumnName(i + 1));
				column.setDesc(rmd.getColumnLabel(i+1));
				column.setType(rmd.getColumnTypeName(i + 1));
				columns[i] = column;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return columns;
	}

	@Override
	public Object getObject(String columnLabel) {
		Object result = null;
		try {
			result = rs.getObject(columnLabel);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * 获取当前行的Map格式数据（key：字段标签，value：字段值）
	 */
	@Override
	public Map<String, Object> getRowData() {
		Map<String, Object> result = new HashMap<String, Object>(0);
		ColumnObject[] columns = this.getColumns();
		if (columns == null || columns.length == 0) {
			return result;
		}
		try {
			for (ColumnObject column : columns) {
				// Values are keyed and read by label, so two columns with the same label leave a
				// single map entry.
				result.put(column.getDesc(), rs.getObject(column.getDesc()));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}


	@Override
	public long getRowsCount() {
		// Restores a saved row position, including the before-first and after-last positions.
		int pos = getRow();
		// getRow returns 0 both before the first row and after the last, so isAfterLast is
		// captured separately to tell those two apart.
		boolean isAfterLast = false;
		try {
			isAfterLast = rs.isAfterLast();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		int total = 0;
		// Example: on row 2 of 5, pos is 2, last gives a total of 5, and absolute(2) goes back. On
		// an empty result there is no current row, so getRow gives 0.
		last();
		total = getRow();
		if (isAfterLast) {
			afterLast();
		} else if (pos == 0) {
			beforeFirst();
		} else {
			absolute(pos);
		}

		return total;
	}

	public void close(){
		try {
			// Failures while closing are ignored, and a null result set is skipped.
			if(rs != null){
				rs.close();
			}
		} catch (Exception e) {
			
		}
		
	}

}
