/*
 * Checks the running application's dictionary manager: categories, dictionary lists, paged codes,
 * lookups by code and translation of code lists. SampleData.reset runs once before the tests so
 * sample_dic holds its three rows. The reference test then inserts and renames a row under a fresh
 * code to show that code lookups read the table each time, while DicUtil.translate answers from
 * its cache.
 */
package com.sydanex.framework.core.dic;

import static org.junit.Assert.assertEquals;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.data.set.PageDataResultSet;
import com.sydanex.framework.core.db.DataSourceManagerFactory;
import com.sydanex.framework.webapp.SampleData;

import java.sql.Connection;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application's dictionaries (test resources framework/dic/dic-source.xml), loaded by the web
 * start: sample_level with its codes, sample_ref on the table sample_dic (A Alpha, B Beta, C Gamma).
 */
public class DicManagerTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
		SampleData.reset();
	}

	@Test
	public void listedDictionaryIsReadPagedAndTranslated() {
		DicManager manager = DicManagerFactory.getDicManager();
		assertEquals("sample", manager.getDicCatObjs().get(0).getCatMark());
		assertEquals("sample_level,sample_ref",
				manager.getDicObjs("sample").stream().map(DicObj::getDicMark).collect(Collectors.joining(",")));
		// Page 2 of size 2 over three codes holds only the third, High: total 3, one row.
		PageDataResultSet<DicCodeObj> page = manager.getDicCodePageData("sample_level", 2, 2);
		assertEquals(3, page.getTotal());
		assertEquals("High", page.getData().get(0).getName());
		assertEquals(1, page.getData().size());
		assertEquals("Middle", manager.getDicCodeObj("sample_level", "2").getName());
		// translate splits 1,3 on commas and joins the two names with the given separator, giving
		// Low;High.
		assertEquals("Low;High", DicUtil.translate("sample_level", "1,3", ";"));
	}

	@Test
	public void referenceDictionaryIsReadLiveAndItsTranslationsCached() throws Exception {
		DicManager manager = DicManagerFactory.getDicManager();
		PageDataResultSet<DicCodeObj> page = manager.getDicCodePageData("sample_ref", 2, 2);
		assertEquals(3, page.getTotal());
		// The table-backed dictionary pages the same way: page 2 of A, B, C holds C alone.
		assertEquals("C", page.getData().get(0).getCode());
		assertEquals(1, page.getData().size());
		assertEquals("Beta", manager.getDicCodeObj("sample_ref", "d2").getName());

		// A nanoTime suffix gives a code unique to this run, so the insert cannot clash with rows
		// of earlier runs.
		String code = "N" + System.nanoTime();
		try (Connection c = DataSourceManagerFactory.getDataSourceManager().getDefault().getConnection()) {
			SampleData.exec(c, "insert into sample_dic values (?, ?, ?)", code, code, "New");
			// This first translation of the new code puts New in the cache.
			assertEquals("New", DicUtil.translate("sample_ref", code));
			SampleData.exec(c, "update sample_dic set name = ? where code = ?", "Renamed", code);
		}
		// After the rename getDicCodeObj reads Renamed from the table, while translate still
		// returns the cached New.
		assertEquals("Renamed", manager.getDicCodeObj("sample_ref", code).getName());
		assertEquals("New", DicUtil.translate("sample_ref", code));
	}
}
