/*
 * Checks which database each call uses by asking the server for current_database: the default
 * source is test and the SECOND mark is sample_second. It covers methods marked for the second
 * source, a thread mark set through DynamicDataSourceContextHolder, an unknown mark, and a marked
 * method that throws. Each mark set here is reset in finally, so it cannot leak into other tests
 * on the same thread.
 */
package com.sydanex.framework.spring.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.db.DataSourceManager;
import com.sydanex.framework.core.db.DataSourceManagerFactory;
import com.sydanex.framework.webapp.SampleData;
import com.sydanex.framework.webapp.SampleDataSourceManager;
import com.sydanex.framework.webapp.SampleSecondReadService;
import com.sydanex.framework.webapp.SampleUserDao;
import com.sydanex.framework.webapp.SampleUserService;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default source, the application's second source (database sample_second), and the switch
 * between them, through the web start's beans.
 */
public class DynamicDataSourceTest {

	private static SampleUserDao dao;
	private static SampleUserService service;

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
		SampleData.reset();
		dao = ServiceContext.getServiceByClass(SampleUserDao.class);
		service = ServiceContext.getServiceByClass(SampleUserService.class);
	}

	/**
	 * Opens a connection, reads the database name with PostgreSQL's current_database, and closes
	 * both the connection and the result set.
	 */
	private static String database(DataSource dataSource) throws Exception {
		try (Connection c = dataSource.getConnection(); ResultSet rs = c.createStatement().executeQuery("select current_database()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void markedMethodsClassesAndMarksRunOnTheirSource() throws Exception {
		DataSourceManager manager = DataSourceManagerFactory.getDataSourceManager();
		// The manager's default source is the very same object as the dataSource bean.
		assertSame(ServiceContext.getServiceByName("dataSource"), manager.getDefault());
		assertEquals("test", database(manager.getDefault()));
		assertEquals("sample_second", database(manager.getDataSource(SampleDataSourceManager.SECOND)));

		assertEquals("sample_second", service.currentDatabaseOfSecond());
		assertEquals("test", dao.currentDatabase());
		assertEquals("Sam", ServiceContext.getServiceByClass(SampleSecondReadService.class).findById("s1").getUserName());
		assertEquals(5, service.findList(null, null).size());

		// Setting the mark moves an unmarked DAO to the second source until reset.
		DynamicDataSourceContextHolder.setDataSourceMark(SampleDataSourceManager.SECOND);
		assertEquals("sample_second", dao.currentDatabase());
		DynamicDataSourceContextHolder.reset();
		assertEquals("test", dao.currentDatabase());
	}

	@Test
	public void aMarkedCallGivesBackTheMarkItWasCalledUnder() {
		DynamicDataSourceContextHolder.setDataSourceMark(SampleDataSourceManager.SECOND);
		try {
			// A marked call made while the mark is already set must leave that mark in place, so
			// the DAO call after it still sees sample_second.
			assertEquals("sample_second", service.currentDatabaseOfSecond());
			assertEquals("sample_second", dao.currentDatabase());
		} finally {
			DynamicDataSourceContextHolder.reset();
		}
	}

	@Test
	public void anUnknownMarkRunsOnTheDefault() {
		// A mark with no matching source falls back to the default.
		DynamicDataSourceContextHolder.setDataSourceMark("samplenone");
		try {
			assertEquals("test", dao.currentDatabase());
		} finally {
			DynamicDataSourceContextHolder.reset();
		}
	}

	@Test
	public void theMarkIsClearedWhenAMarkedMethodFails() {
		try {
			// failOnSecond throws with the name of the database it ran on. Afterwards the DAO is
			// back on test, so the mark it set was cleared even though it threw.
			service.failOnSecond();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("sample_second", e.getMessage());
		}
		assertEquals("test", dao.currentDatabase());
	}
}
