package com.sydanex.framework.core.dic;

import static org.junit.Assert.assertEquals;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.data.set.PageDataResultSet;
import com.sydanex.framework.core.db.DataSourceManagerFactory;
import com.sydanex.framework.webapp.Issue6Data;

import java.sql.Connection;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application's dictionaries (test resources framework/dic/dic-source.xml), loaded by the web
 * start: issue6_level with its codes, issue6_ref on the table issue6_dic (A Alpha, B Beta, C Gamma).
 */
public class DicManagerTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
		Issue6Data.reset();
	}

	@Test
	public void listedDictionaryIsReadPagedAndTranslated() {
		DicManager manager = DicManagerFactory.getDicManager();
		assertEquals("issue6", manager.getDicCatObjs().get(0).getCatMark());
		assertEquals("issue6_level,issue6_ref",
				manager.getDicObjs("issue6").stream().map(DicObj::getDicMark).collect(Collectors.joining(",")));
		PageDataResultSet<DicCodeObj> page = manager.getDicCodePageData("issue6_level", 2, 2);
		assertEquals(3, page.getTotal());
		assertEquals("High", page.getData().get(0).getName());
		assertEquals(1, page.getData().size());
		assertEquals("Middle", manager.getDicCodeObj("issue6_level", "2").getName());
		assertEquals("Low;High", DicUtil.translate("issue6_level", "1,3", ";"));
	}

	@Test
	public void referenceDictionaryIsReadLiveAndItsTranslationsCached() throws Exception {
		DicManager manager = DicManagerFactory.getDicManager();
		PageDataResultSet<DicCodeObj> page = manager.getDicCodePageData("issue6_ref", 2, 2);
		assertEquals(3, page.getTotal());
		assertEquals("C", page.getData().get(0).getCode());
		assertEquals(1, page.getData().size());
		assertEquals("Beta", manager.getDicCodeObj("issue6_ref", "d2").getName());

		String code = "N" + System.nanoTime();
		try (Connection c = DataSourceManagerFactory.getDataSourceManager().getDefault().getConnection()) {
			Issue6Data.exec(c, "insert into issue6_dic values (?, ?, ?)", code, code, "New");
			assertEquals("New", DicUtil.translate("issue6_ref", code));
			Issue6Data.exec(c, "update issue6_dic set name = ? where code = ?", "Renamed", code);
		}
		assertEquals("Renamed", manager.getDicCodeObj("issue6_ref", code).getName());
		assertEquals("New", DicUtil.translate("issue6_ref", code));
	}
}
