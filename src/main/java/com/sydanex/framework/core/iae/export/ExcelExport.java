/*
 * Writes the result set to an HSSF workbook, with a header row of destination names followed by
 * one row per unfiltered record, every cell holding a formatted string. Rows are split across
 * sheets of at most sheetMaxDataRows each, and each sheet starts with its own header. The workbook
 * is written to a temporary file, read back into fileData and copied to the given stream, and then
 * the file is deleted. Two cell styles are cached in fields and shared by every cell of one
 * export.
 */
package com.sydanex.framework.core.iae.export;

import com.sydanex.framework.core.data.set.IDataResultSet;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.iae.column.IExportColumn;
import com.sydanex.framework.core.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 导出Excel数据
 */
public class ExcelExport extends AbstractExport {
	private byte[] fileData = null;
	private HSSFCellStyle headCellStyle;
	private HSSFCellStyle cellStyle;
	private  String excelType = "xls";
	/**
	 * 一个SHEET显示的最大数据量
	 */
	private int sheetMaxDataRows  = 2000;
	
	@Override
	public void export(OutputStream os) {
		this.exportExcel(os);
	}
	
	/** 
	 * @Title: createHeadCellStyle 
	 * @Description: 设置表头样式
	 * @return
	 */
	public HSSFCellStyle createHeadCellStyle(HSSFWorkbook workBook,IExportColumn exportColumn){
		// Built once per export and reused for every header cell; exportColumn is not consulted.
		if(headCellStyle == null){
			headCellStyle = workBook.createCellStyle();
			// 水平居中，四周细边框
			headCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			headCellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			headCellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			headCellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			headCellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
		}
		return headCellStyle;
	}
	
	/** 
	 * @Title: createHeadRow 
	 * @Description: 创建Excel中的表头行
	 * @param sheet
	 * @param rowIndex
	 * @param exportColumns
	 * @return 返回下一行的行索引
	 */
	public int createHeadRow(HSSFSheet sheet,int rowIndex,List<IExportColumn> exportColumns){
		HSSFCellStyle headCellStyle = this.createHeadCellStyle(sheet.getWorkbook(),null);
		// The header goes at rowIndex, and the returned index is the row just after it.
		HSSFRow header = sheet.createRow(rowIndex++);
		for (int i = 0; i < exportColumns.size(); i++) {
			HSSFCell cell = header.createCell(i);
			cell.setCellValue(new HSSFRichTextString(exportColumns.get(i).getDestFieldName()));
			cell.setCellStyle(headCellStyle);
		}
		return rowIndex;
	}
	
	/** 
	 * @Title: createRow 
	 * @Description: 创建Excel中的一行数据
	 * @param sheet
	 * @param rowIndex
	 * @param exportColumns
	 * @param rowData
	 * @return 返回下一行的行索引
	 */
	public int createRow(HSSFSheet sheet,int rowIndex,List<IExportColumn> exportColumns,Map<String,Object> rowData){
		HSSFRow row = sheet.createRow(rowIndex++);
		//生成每一行的数据
		for(int i=0;i<exportColumns.size();i++){
			IExportColumn exportColumn = exportColumns.get(i);
			Object fillValue = this.getMapperFieldValue(rowData,exportColumn);
			// Every data cell receives the same cached plain style, whatever its column or value.
			HSSFCellStyle cellStyle = createCellStyle(sheet.getWorkbook(),exportColumn,fillValue);
			//放数据到Excel列中
			createCell(row,i,cellStyle,exportColumn,fillValue);
		}
		return rowIndex;
	}
	
	public HSSFCell createCell(HSSFRow row,int colIndex,HSSFCellStyle style,IExportColumn exportColumn ,Object fillValue){
		HSSFCell cell = row.createCell(colIndex);
		// Cells are always written as text, even for number and date columns, because dataFormat
		// returns a string.
		cell.setCellValue(new HSSFRichTextString(this.dataFormat(exportColumn, fillValue)));
		cell.setCellStyle(style);
		return cell;
	}
	
	public HSSFCellStyle createCellStyle(HSSFWorkbook workBook,IExportColumn exportColumn,Object fillValue){
		if(this.cellStyle==null){
			cellStyle = workBook.createCellStyle();
		}
		
		return cellStyle;
	}
	
	
	private void exportExcel(OutputStream os){
		// With missing data or columns nothing is written: no file is made, os is untouched and
		// fileData keeps its old value.
		if(!this.checkExportInfo()){
			return;
		}
		IDataResultSet rs = this.getData(); 
		List<IExportColumn> exportColumns = this.getExportColumns();
		HSSFWorkbook workBook = new HSSFWorkbook();
		// 样式属于各自的工作簿，每次导出重新创建
		headCellStyle = null;
		cellStyle = null;
		HSSFSheet sheet = workBook.createSheet();
		int currentSheetIndex=0;//当前创建此：为第一个
		int rowIndex=0;
		rowIndex = createHeadRow(sheet,rowIndex,exportColumns);
		while (rs.next()) {
			// With 2000 per sheet, the record for which getRow() first exceeds 2000 names the
			// current sheet 1-2000 and opens a second sheet. Zero or a negative limit disables
			// splitting.
			if(sheetMaxDataRows>0 && rs.getRow()>(currentSheetIndex+1)*sheetMaxDataRows){//跳出新的SHEET
				String sheetName = ((currentSheetIndex*sheetMaxDataRows)+1)+"-"+((currentSheetIndex+1)*sheetMaxDataRows);
				workBook.setSheetName(currentSheetIndex, sheetName);
				//创建新的sheet
				sheet = workBook.createSheet();
				currentSheetIndex++;
				// The new sheet restarts at row 0 with its own header, so its data begins at row
				// 1.
				rowIndex = createHeadRow(sheet,0,exportColumns);
				// Only the final sheet is named here, using the real total as its upper bound;
				// earlier sheets are named when the next split happens. For example, 2500 rows
				// give sheets 1-2000 and 2001-2500.
				if(rs.getRowsCount()<=(currentSheetIndex+1)*sheetMaxDataRows){
					sheetName = ((currentSheetIndex*sheetMaxDataRows)+1)+"-"+(rs.getRowsCount());
					workBook.setSheetName(currentSheetIndex, sheetName);
				}
			}
			Map<String,Object> rowData = rs.getRowData();
			// 判断是否满足筛选数据行条件
			if (this.dataFilter(rowData, "")) {
				continue;
			}
			rowIndex = this.createRow(sheet,rowIndex,exportColumns,rowData);
		}
		// A name of its own in the working directory, so concurrent exports do not share a file.
		File file = new File("temp"+StringUtils.getGuid32()+"."+this.getExcelType());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			workBook.write(fos);
			fos.close();
			// fileData is filled before copying to os, so getFileData works even when os is null.
			// On any failure fileData is left as it was and the export throws.
			this.setFileData(FileUtils.readFileToByteArray(file));
			if(os!=null){
				// The stream receives the file's bytes, so os gets exactly what the workbook
				// wrote.
				FileUtils.copyFile(file, os);
			}
		}catch (Exception e) {
			throw new ProgramException("导出Excel失败", e);
		}finally{
			try {
				if(fos!=null){
					fos.close();
				}
				// Runs on both success and failure, so the temporary file is removed either way;
				// an error here is only printed.
				if(file.exists()){
					FileUtils.forceDelete(file);
				}
			} catch (IOException ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * @return the fileData
	 */
	@Override
	public byte[] getFileData() {
		return fileData;
	}

	/**
	 * @param fileData the fileData to set
	 */
	void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	/**
	 * 获取导出的Excel的类型，可选值：xlsx，xls，默认值：xls
	 * @return the excelType
	 */
	public String getExcelType() {
		// A null or empty value falls back to xls. The value only sets the temporary file's
		// extension, because the workbook is HSSF either way.
		if(StringUtils.isEmpty(excelType)){
			excelType = "xls";
		}
		return excelType;
	}

	/**
	 * 设置导出的Excel的类型，可选值：xlsx，xls，默认值：xls
	 * @param excelType the excelType to set
	 */
	public void setExcelType(String excelType) {
		this.excelType = excelType;
	}

	/**
	 * @return the sheetMaxDataRows
	 */
	public int getSheetMaxDataRows() {
		return sheetMaxDataRows;
	}

	/**
	 * @param sheetMaxDataRows the sheetMaxDataRows to set
	 */
	public void setSheetMaxDataRows(int sheetMaxDataRows) {
		// An .xls sheet holds at most 65,536 rows, so with splitting off a larger data set cannot
		// fit on the single sheet.
		this.sheetMaxDataRows = sheetMaxDataRows;
	}
}
