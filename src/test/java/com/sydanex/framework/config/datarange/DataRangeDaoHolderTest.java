/*
 * Starts the web application so the shipped data ranges are loaded, then checks one of them by its
 * mark.
 */
package com.sydanex.framework.config.datarange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped config/datarange/data-range.xml, loaded by the web start.
 */
public class DataRangeDaoHolderTest {

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void shippedDataRangesAreHeldByMark() {
		// matchDao tells a defined mark (user.list) from one that is not defined (user.none).
		assertTrue(DataRangeDaoHolder.matchDao("user.list"));
		assertFalse(DataRangeDaoHolder.matchDao("user.none"));
		DataRangeDaoObj dao = DataRangeDaoHolder.getDataRangeDaoObj("user.list");
		// The object found by mark must be among all held objects, and its name, default range
		// type and default field come from the file.
		assertTrue(DataRangeDaoHolder.getAllDataRangeDaoObjs().contains(dao));
		assertEquals("用户列表", dao.getName());
		assertEquals("org", dao.getDefaultRangeType());
		assertEquals("orgSysCode", dao.getDefaultRangeField());
	}
}
