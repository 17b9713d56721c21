package com.sydanex.framework.spring.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.db.DataSourceManager;
import com.sydanex.framework.core.db.DataSourceManagerFactory;
import com.sydanex.framework.webapp.Issue6Data;
import com.sydanex.framework.webapp.Issue6DataSourceManager;
import com.sydanex.framework.webapp.Issue6SecondReadService;
import com.sydanex.framework.webapp.Issue6UserDao;
import com.sydanex.framework.webapp.Issue6UserService;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default source, the application's second source (database issue6_second), and the switch
 * between them, through the web start's beans.
 */
public class DynamicDataSourceTest {

	private static Issue6UserDao dao;
	private static Issue6UserService service;

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
		Issue6Data.reset();
		dao = ServiceContext.getServiceByClass(Issue6UserDao.class);
		service = ServiceContext.getServiceByClass(Issue6UserService.class);
	}

	private static String database(DataSource dataSource) throws Exception {
		try (Connection c = dataSource.getConnection(); ResultSet rs = c.createStatement().executeQuery("select current_database()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void markedMethodsClassesAndMarksRunOnTheirSource() throws Exception {
		DataSourceManager manager = DataSourceManagerFactory.getDataSourceManager();
		assertSame(ServiceContext.getServiceByName("dataSource"), manager.getDefault());
		assertEquals("test", database(manager.getDefault()));
		assertEquals("issue6_second", database(manager.getDataSource(Issue6DataSourceManager.SECOND)));

		assertEquals("issue6_second", service.currentDatabaseOfSecond());
		assertEquals("test", dao.currentDatabase());
		assertEquals("Sam", ServiceContext.getServiceByClass(Issue6SecondReadService.class).findById("s1").getUserName());
		assertEquals(5, service.findList(null, null).size());

		DynamicDataSourceContextHolder.setDataSourceMark(Issue6DataSourceManager.SECOND);
		assertEquals("issue6_second", dao.currentDatabase());
		DynamicDataSourceContextHolder.reset();
		assertEquals("test", dao.currentDatabase());
	}

	@Test
	public void aMarkedCallGivesBackTheMarkItWasCalledUnder() {
		DynamicDataSourceContextHolder.setDataSourceMark(Issue6DataSourceManager.SECOND);
		try {
			assertEquals("issue6_second", service.currentDatabaseOfSecond());
			assertEquals("issue6_second", dao.currentDatabase());
		} finally {
			DynamicDataSourceContextHolder.reset();
		}
	}

	@Test
	public void anUnknownMarkRunsOnTheDefault() {
		DynamicDataSourceContextHolder.setDataSourceMark("issue6none");
		try {
			assertEquals("test", dao.currentDatabase());
		} finally {
			DynamicDataSourceContextHolder.reset();
		}
	}

	@Test
	public void theMarkIsClearedWhenAMarkedMethodFails() {
		try {
			service.failOnSecond();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("issue6_second", e.getMessage());
		}
		assertEquals("test", dao.currentDatabase());
	}
}
