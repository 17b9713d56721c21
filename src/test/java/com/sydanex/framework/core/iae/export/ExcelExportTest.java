/*
 * Runs ExcelExport over bean, map and JDBC result sets and reads the produced bytes back with POI
 * to check header and cell text. The column helper builds each DefaultExportColumn, cells reads a
 * row as strings, and the export helper runs a one-column "name" export with a sheet row limit and
 * reparses getFileData. The tests cover ordering, patterns, expressions and dictionaries, direct
 * dataFormat calls, splitting rows over sheets, reusing one exporter, exporters running in
 * parallel, and a query over a temporary table. The database test and the dictionary lookups run
 * against the application that @BeforeClass starts once for the class.
 */
package com.sydanex.framework.core.iae.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.data.set.BeanArrayDataSet;
import com.sydanex.framework.core.data.set.DbDataResultSet;
import com.sydanex.framework.core.data.set.IDataResultSet;
import com.sydanex.framework.core.data.set.MapArrayDataSet;
import com.sydanex.framework.core.iae.column.DefaultExportColumn;
import com.sydanex.framework.core.iae.column.IExportColumn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Excel export of bean, map and database rows, read back with POI.
 */
public class ExcelExportTest {

	/**
	 * Starts the application once for the class; the dataSource looked up through ServiceContext
	 * in the database test comes from it.
	 */
	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	/**
	 * BeanArrayDataSet reads these public fields by the columns' source names, and the expression
	 * "row.qty" reads qty.
	 */
	public static class Item {
		public String name;
		public BigDecimal price;
		public Date made;
		public int qty;
		public String state;

		/**
		 * Price arrives as a String so the BigDecimal keeps its decimal digits exactly, e.g.
		 * "1234.5".
		 */
		Item(String name, String price, Date made, int qty, String state) {
			this.name = name;
			this.price = new BigDecimal(price);
			this.made = made;
			this.qty = qty;
			this.state = state;
		}
	}

	/**
	 * A null pattern leaves the value to its type's default format. When ordering is on, the order
	 * id decides the column position: Made(3), Name(1) and Price(2), listed in that order, come
	 * out as Name, Price, Made.
	 */
	private static DefaultExportColumn column(String source, String dest, String type, String pattern, int order) {
		DefaultExportColumn column = new DefaultExportColumn();
		column.setSourceFieldName(source);
		column.setDestFieldName(dest);
		column.setValueType(type);
		column.setFormatPatten(pattern);
		column.setColumnOrderId(order);
		return column;
	}

	/**
	 * POI's getStringCellValue throws on numeric cells, so these assertions also show that every
	 * value, "6" included, is written as text.
	 */
	private static List<String> cells(Row row) {
		List<String> cells = new ArrayList<>();
		row.forEach(cell -> cells.add(cell.getStringCellValue()));
		return cells;
	}

	/**
	 * Passing a null stream leaves getFileData as the only output. Row 0 of each sheet is the
	 * header, so data start at row 1.
	 */
	private static HSSFWorkbook export(IDataResultSet data, int sheetRows) throws Exception {
		ExcelExport export = new ExcelExport();
		export.setData(data);
		export.setSheetMaxDataRows(sheetRows);
		export.setExportColumns(new ArrayList<>(Collections.singletonList(column("name", "Name", "text", null, 0))));
		export.export(null);
		return new HSSFWorkbook(new ByteArrayInputStream(export.getFileData()));
	}

	@Test
	public void beanRowsAreWrittenWithTheColumnsFormatsExpressionsAndDictionaries() throws Exception {
		// GregorianCalendar months start at 0, so month 0 is January and the pattern prints it as
		// 01.
		Date made = new GregorianCalendar(2024, 0, 2).getTime();
		ExcelExport export = new ExcelExport();
		export.setData(new BeanArrayDataSet<>(new Item[] { new Item("pen", "1234.5", made, 3, "1"),
				new Item("ink", "2", made, 1, "9") }));
		// Without this flag, columns would keep their list order and not their order ids.
		export.setIsNeedOrder(true);
		// There is no source field; the value comes from the expression on the row: qty 3 gives 6,
		// qty 1 gives 2.
		DefaultExportColumn doubled = column(null, "Doubled", "number", null, 4);
		doubled.setValueExpression("row.qty * 2");
		// The JSON dictionary maps "1" to "open". The second row's "9" has no entry and stays "9".
		DefaultExportColumn jsonState = column("state", "State", "text", null, 5);
		jsonState.setDicType("json");
		jsonState.setDicInfo("{\"1\":\"open\",\"2\":\"closed\"}");
		// The map dictionary only knows "9", so the first row's "1" stays as it is and "9" becomes
		// "lost".
		DefaultExportColumn mapState = column("state", "State2", "text", null, 6);
		mapState.setDicType("map");
		mapState.setDicInfo(Collections.singletonMap("9", "lost"));
		// The "default" type looks the dictionary up by the name "sample_level". The expected
		// results are "Low" for "1" and the raw "9" for the code it lacks.
		DefaultExportColumn level = column("state", "Level", "text", null, 7);
		level.setDicType("default");
		level.setDicInfo("sample_level");
		// The pattern "#,##0.00" turns 1234.5 into "1,234.50" and 2 into "2.00".
		export.setExportColumns(new ArrayList<IExportColumn>(Arrays.asList(column("made", "Made", "date", "yyyy/MM/dd", 3),
				column("name", "Name", "text", null, 1), column("price", "Price", "number", "#,##0.00", 2),
				doubled, jsonState, mapState, level)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		export.export(out);

		// The bytes written to the stream and those kept by getFileData must be the same workbook.
		assertArrayEquals(out.toByteArray(), export.getFileData());
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		assertEquals(Arrays.asList("Name", "Price", "Made", "Doubled", "State", "State2", "Level"), cells(sheet.getRow(0)));
		assertEquals(Arrays.asList("pen", "1,234.50", "2024/01/02", "6", "open", "1", "Low"), cells(sheet.getRow(1)));
		assertEquals(Arrays.asList("ink", "2.00", "2024/01/02", "2", "9", "lost", "9"), cells(sheet.getRow(2)));
	}

	@Test
	public void valuesWithoutPatternsOrOfOtherTypesAreFormattedByTheirColumnType() {
		ExcelExport export = new ExcelExport();
		// A dash-separated date string is parsed and rewritten with the slash pattern. With no
		// pattern, a compact digit date comes out with date and time, at midnight.
		assertEquals("2024/01/02", export.dataFormat(column("d", "D", "date", "yyyy/MM/dd", 0), "2024-01-02"));
		assertEquals("2024-01-02 00:00:00", export.dataFormat(column("d", "D", "date", null, 0), "20240102"));
		// A number without a pattern keeps its plain form, with no grouping. A null value gives an
		// empty string even when a pattern is set.
		assertEquals("1234.5", export.dataFormat(column("n", "N", "number", null, 0), 1234.5));
		assertEquals("", export.dataFormat(column("n", "N", "number", "0.0", 0), null));
	}

	@Test
	public void rowsPastASheetsSizeGoOnNewNamedSheets() throws Exception {
		// Five rows n1 to n5 with two rows per sheet need three sheets. Each sheet is named by its
		// 1-based data row range, the last one "5-5".
		Map[] rows = new Map[5];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = Collections.singletonMap("name", "n" + (i + 1));
		}
		HSSFWorkbook book = export(new MapArrayDataSet(rows), 2);
		assertEquals(3, book.getNumberOfSheets());
		assertEquals(Arrays.asList("1-2", "3-4", "5-5"),
				Arrays.asList(book.getSheetName(0), book.getSheetName(1), book.getSheetName(2)));
		// Row 2 of the first sheet is its second data row, n2. The second sheet begins again at
		// row 1 with n3, below its own header.
		assertEquals("n2", book.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
		assertEquals("n3", book.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
		// Last row number 1 means the third sheet holds the header and one row.
		assertEquals(1, book.getSheetAt(2).getLastRowNum());
		assertEquals(1, export(new MapArrayDataSet(rows), 2000).getNumberOfSheets());
	}

	@Test
	public void anExporterExportsAgainIntoANewWorkbook() throws Exception {
		// One exporter runs twice with new data each time. The second export's file must contain
		// "b", so nothing of the first workbook is kept.
		ExcelExport export = new ExcelExport();
		export.setExportColumns(new ArrayList<>(Collections.singletonList(column("name", "Name", "text", null, 0))));
		for (String name : new String[] { "a", "b" }) {
			export.setData(new MapArrayDataSet(new Map[] { Collections.singletonMap("name", name) }));
			export.export(null);
		}
		assertEquals("b", new HSSFWorkbook(new ByteArrayInputStream(export.getFileData())).getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
	}

	@Test
	public void exportsRunningAtOnceEachGetTheirOwnRows() throws Exception {
		// Twenty exports on two threads, each with its own exporter and one row. Each result must
		// hold only its own row, so no rows may cross between exports running at the same time.
		ExecutorService threads = Executors.newFixedThreadPool(2);
		try {
			List<Future<HSSFWorkbook>> books = new ArrayList<>();
			for (int i = 0; i < 20; i++) {
				// A new array is made on each pass so every task captures its own row.
				Map[] rows = { Collections.singletonMap("name", "n" + i) };
				books.add(threads.submit(() -> export(new MapArrayDataSet(rows), 2000)));
			}
			for (int i = 0; i < books.size(); i++) {
				assertEquals("n" + i, books.get(i).get().getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
			}
		} finally {
			threads.shutdown();
		}
	}

	@Test
	public void rowsOfADatabaseQueryAreExported() throws Exception {
		// The temporary table belongs to this connection's session and goes away when
		// try-with-resources closes it.
		try (Connection conn = ((DataSource) ServiceContext.getServiceByName("dataSource")).getConnection()) {
			conn.createStatement().execute("create temp table misc_export_item (name varchar(20))");
			PreparedStatement insert = conn.prepareStatement("insert into misc_export_item values (?)");
			for (String name : new String[] { "a", "b", "c" }) {
				insert.setString(1, name);
				insert.executeUpdate();
			}
			// "order by name" fixes the row order a, b, c. At two rows per sheet the sheets are
			// "1-2" and "3-3", and c is the only data row of the second sheet.
			ResultSet rs = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("select name from misc_export_item order by name");
			HSSFWorkbook book = export(new DbDataResultSet(rs), 2);
			assertEquals(Arrays.asList("1-2", "3-3"), Arrays.asList(book.getSheetName(0), book.getSheetName(1)));
			assertEquals("c", book.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
		}
	}
}
