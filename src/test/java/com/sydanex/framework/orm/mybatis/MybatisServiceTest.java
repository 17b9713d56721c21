/*
 * Exercises MyBatis access to sample_user after SampleData.reset has restored the five rows listed
 * above. It covers save, update, find and delete through the service, reads through a read
 * service, a NameSpaceDao and a session factory built from the config file, and paging with totals
 * and sort strings. It also covers raw SQL paging over a JDBC connection and rule groups decoded
 * from JSON. Results are compared as comma-joined ids, so the order of the rows matters. The one
 * test that adds a row deletes it again, so the other tests keep seeing five rows.
 */
package com.sydanex.framework.orm.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydanex.framework.WebAppServer;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.data.set.PageDataResultSet;
import com.sydanex.framework.core.db.DataSourceManagerFactory;
import com.sydanex.framework.core.utils.DbOperUtil;
import com.sydanex.framework.orm.mybatis.dao.NameSpaceDao;
import com.sydanex.framework.orm.mybatis.data.query.RuleGroupBuilder;
import com.sydanex.framework.orm.mybatis.data.set.MybatisPageDataResultSet;
import com.sydanex.framework.orm.mybatis.factory.MybatisSqlSessionFactoryBuilder;
import com.sydanex.framework.webapp.SampleData;
import com.sydanex.framework.webapp.SampleSecondReadService;
import com.sydanex.framework.webapp.SampleUser;
import com.sydanex.framework.webapp.SampleUserDao;
import com.sydanex.framework.webapp.SampleUserReadService;
import com.sydanex.framework.webapp.SampleUserService;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ibatis.session.SqlSession;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MyBatis services, paging and rule filters on the sample_user rows (u1 Ann 30 1994, u2 Bob 17 2007,
 * u3 Cid 45 1979, u4 Dan 22 2002, u5 Eve 17 2007), through the web start's beans.
 */
public class MybatisServiceTest {

	/**
	 * Both beans are looked up once after start and shared by every test.
	 */
	private static SampleUserService service;
	private static SampleUserDao dao;

	@BeforeClass
	public static void startWebApp() throws Exception {
		WebAppServer.start();
		SampleData.reset();
		service = ServiceContext.getServiceByClass(SampleUserService.class);
		dao = ServiceContext.getServiceByClass(SampleUserDao.class);
	}

	/**
	 * Joins ids in result order, for example "u1,u3". An empty list gives the empty string.
	 */
	private static String ids(List<SampleUser> users) {
		return users.stream().map(SampleUser::getId).collect(Collectors.joining(","));
	}

	/**
	 * A single-entry parameter map. With 18 the statements keep u1 (30), u3 (45) and u4 (22), a
	 * total of 3.
	 */
	private static Map<String, Object> minAge(int age) {
		return Collections.singletonMap("minAge", age);
	}

	@Test
	public void baseServiceSavesUpdatesFindsAndDeletes() {
		SampleUser user = new SampleUser();
		user.setId("c1");
		user.setUserName("Cat");
		user.setUserAge(9);
		user.setBirthDate(Date.valueOf("2015-01-02"));
		// save and update each return the number of rows affected, which is 1 here.
		assertEquals(1, service.save(user));
		user.setUserName("Kit");
		assertEquals(1, service.update(user));
		assertEquals("Kit", service.findById("c1").getUserName());
		assertEquals("c1", service.findN("selectByName", "Kit").getId());
		// Six rows while c1 exists: the five sample rows plus this one.
		assertEquals(6, service.findList(null, null).size());
		// Deleting c1 brings the table back to five rows for the other tests.
		assertEquals(1, service.deleteById("c1"));
		assertNull(service.findById("c1"));
	}

	@Test
	public void readsThroughTheReadServiceAStatementIdAndABuiltFactory() {
		SampleUserReadService reads = ServiceContext.getServiceByClass(SampleUserReadService.class);
		assertEquals("Ann", reads.findById("u1").getUserName());
		assertEquals(5, reads.findList(null, null).size());
		SqlSession sqlSession = (SqlSession) ServiceContext.getServiceByName("sqlSession");
		// The statement id is the mapper's fully qualified name plus the statement name.
		String byName = SampleUserDao.class.getName() + ".selectByName";
		assertEquals("u2", new NameSpaceDao<SampleUser>(sqlSession).selectOne(byName, "Bob").getId());

		// A separate factory built from the config file and the mapper pattern on the default
		// source. try-with-resources closes the session.
		try (SqlSession session = MybatisSqlSessionFactoryBuilder.build("/mybatis-config.xml", new String[] { "/mappings/**/*.xml" },
				DataSourceManagerFactory.getDataSourceManager().getDefault()).openSession()) {
			SampleUserDao users = session.getMapper(SampleUserDao.class);
			// The adults sorted by id are u1, u3 and u4. Page 1 of size 2 holds u1 and u3, and
			// page 2 holds u4.
			MybatisPageDataResultSet<SampleUser> page = users.selectAll(1, 2, minAge(18), "id");
			assertEquals(3, page.getTotal());
			assertEquals("u1,u3", ids(page));
			assertEquals("u4", ids(users.selectAll(2, 2, minAge(18), "id")));
		}
	}

	@Test
	public void servicesCacheTheirOwnEntitiesOfAnId() {
		// s1 is found through SampleSecondReadService, but SampleUserReadService finds nothing
		// under that id. An entity one service returned is therefore not handed out by the other.
		assertEquals("Sam", ServiceContext.getServiceByClass(SampleSecondReadService.class).findById("s1").getUserName());
		assertNull(ServiceContext.getServiceByClass(SampleUserReadService.class).findById("s1"));
	}

	@Test
	public void rawSqlPagingClosesItsStatements() throws Exception {
		List<PreparedStatement> made = new ArrayList<>();
		try (Connection real = DataSourceManagerFactory.getDataSourceManager().getDefault().getConnection()) {
			// A dynamic proxy passes every call on to the real connection and records each
			// PreparedStatement it returns, so each one's closed state can be checked afterwards.
			Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> {
				Object r = m.invoke(real, a);
				if (r instanceof PreparedStatement) {
					made.add((PreparedStatement) r);
				}
				return r;
			});
			assertEquals(5, DbOperUtil.getPageDataBySql(conn, "select id from sample_user", null, 1, 2, "3").getTotal());
			// One paged call prepares exactly two statements, and each must already be closed when
			// the call returns.
			assertEquals(2, made.size());
			for (PreparedStatement ps : made) {
				assertTrue(ps.isClosed());
			}
		}
	}

	@Test
	public void pagesAreCountedAndSortedByTheMappedColumns() {
		// Sorted by age descending, then id: u3 45, u1 30, u4 22, u2 17, u5 17. Page 2 of size 2
		// is u4,u2, and 5 rows make 3 pages.
		PageDataResultSet<SampleUser> page = service.getEntityPageData(2, 2, null, "userAge desc, id");
		assertEquals(5, page.getTotal());
		assertEquals(3, page.getTotalPage());
		assertEquals("u4,u2", ids(page.getData()));
		// A null sort still pages, and minAge 18 gives a total of 3.
		assertEquals(3, service.getEntityPageData(1, 2, minAge(18), null).getTotal());
	}

	@Test
	public void pagesAtTheBoundsKeepTheTotal() {
		// Page 3 of size 2 holds only the fifth row, u5.
		PageDataResultSet<SampleUser> last = service.getEntityPageData(3, 2, null, "userAge desc, id");
		assertEquals("u5", ids(last.getData()));
		// Page 4 lies past the end, so its data is empty while the total stays 5.
		PageDataResultSet<SampleUser> past = service.getEntityPageData(4, 2, null, "id");
		assertTrue(past.getData().isEmpty());
		assertEquals(5, past.getTotal());
		// Page 0 returns every row, unpaged and sorted by id.
		PageDataResultSet<SampleUser> unpaged = service.getEntityPageData(0, 2, null, "id");
		assertEquals("u1,u2,u3,u4,u5", ids(unpaged.getData()));
	}

	@Test
	public void ruleGroupFiltersThePage() throws Exception {
		// The and-rules run as follows. Age 17..40 keeps u1, u2, u4 and u5. Birth on or after 2000
		// then keeps u2, u4 and u5, the id list keeps u2 and u4, and a name containing n leaves u4
		// (Dan). The or-group then adds Eve, giving u4,u5. Fields mix column names (user_age) and
		// property names (birthDate).
		String json = "{\"op\":\"and\",\"rules\":["
				+ "{\"field\":\"user_age\",\"op\":\"between\",\"value\":\"17|40\"},"
				+ "{\"field\":\"birthDate\",\"op\":\"greaterorequal\",\"value\":\"2000-01-01\",\"type\":\"date\",\"format\":\"yyyy-MM-dd\"},"
				+ "{\"field\":\"id\",\"op\":\"in\",\"value\":\"'u1','u2','u3','u4'\"},"
				+ "{\"field\":\"user_name\",\"op\":\"like\",\"value\":\"n\"}],"
				+ "\"groups\":[{\"op\":\"or\",\"rules\":[{\"field\":\"user_name\",\"op\":\"equal\",\"value\":\"Eve\"}]}]}";
		MybatisPageDataResultSet<SampleUser> rows = dao.selectAll(1, 10, null, "id", RuleGroupBuilder.decodeGroup(json));
		assertEquals("u4,u5", ids(rows));
		assertEquals(2, rows.getTotal());
	}

	@Test
	public void rulesNarrowTheStatementsConditionAndMapEachUseOfAProperty() throws Exception {
		// The rule group narrows the statement's own condition. Ann or Bob matches u1 and u2, and
		// minAge 18 then drops Bob, who is 17.
		String orGroup = "{\"rules\":[{\"field\":\"user_name\",\"op\":\"equal\",\"value\":\"Ann\"}],"
				+ "\"groups\":[{\"op\":\"or\",\"rules\":[{\"field\":\"user_name\",\"op\":\"equal\",\"value\":\"Bob\"}]}]}";
		assertEquals("u1", ids(dao.selectAll(1, 10, minAge(18), "id", RuleGroupBuilder.decodeGroup(orGroup))));
		// The property name userAge maps to its column. Ages 20..30 match u1 (30) and u4 (22).
		// Page 0 returns them unpaged.
		String between = "{\"rules\":[{\"field\":\"userAge\",\"op\":\"between\",\"value\":\"20|30\"}]}";
		assertEquals("u1,u4", ids(dao.selectAll(0, 0, null, "id", RuleGroupBuilder.decodeGroup(between))));
	}

	@Test
	public void eachRuleOperatorRunsOnPostgresql() throws Exception {
		// Each case holds a field, an operator, a value and the expected ids. The O'Brien value
		// contains a quote and must simply match nothing. The last value closes the JSON value
		// string early and adds type and format keys, so that between runs as a date range
		// matching only u2.
		String[][] cases = {
				{ "user_age", "equal", "22", "u4" },
				{ "user_age", "notequal", "22", "u1,u2,u3,u5" },
				{ "user_age", "greater", "22", "u1,u3" },
				{ "user_age", "greaterorequal", "22", "u1,u3,u4" },
				{ "user_age", "less", "22", "u2,u5" },
				{ "user_age", "lessorequal", "22", "u2,u4,u5" },
				{ "user_name", "startwith", "E", "u5" },
				{ "user_name", "endwith", "n", "u1,u4" },
				{ "user_name", "notin", "'Ann','Bob'", "u3,u4,u5" },
				{ "user_age", "in", "17,22", "u2,u4,u5" },
				{ "user_name", "equal", "O'Brien", "" },
				{ "birth_date", "between", "2007-02-10|2007-02-15\",\"type\":\"date\",\"format\":\"yyyy-MM-dd", "u2" } };
		for (String[] c : cases) {
			String json = "{\"rules\":[{\"field\":\"" + c[0] + "\",\"op\":\"" + c[1] + "\",\"value\":\"" + c[2] + "\"}]}";
			// The operator name is the failure message, so a failing case names itself.
			assertEquals(c[1], c[3], ids(dao.selectAll(0, 0, null, "id", RuleGroupBuilder.decodeGroup(json))));
		}
	}

	@Test
	public void aSubqueryStatementIsFilteredSortedAndPagedAtItsOuterLevel() throws Exception {
		// Over u1..u5, age above 17 keeps u1, u3 and u4, and excluding Cid leaves u1 and u4, a
		// total of 2. age is matched against the statement's outer result.
		String older = "{\"rules\":[{\"field\":\"age\",\"op\":\"greater\",\"value\":\"17\"},{\"field\":\"user_name\",\"op\":\"notequal\",\"value\":\"Cid\"}]}";
		MybatisPageDataResultSet<Map<String, Object>> page = dao.selectRankedIn(1, 1, Collections.singletonMap("ids", Arrays.asList("u1", "u2", "u3", "u4", "u5")),
				"user_age", RuleGroupBuilder.decodeGroup(older));
		assertEquals(2, page.getTotal());
		assertEquals("u1", page.get(0).get("id"));
		// With no sort or rules, the rows come back in the statement's own order, u4 before u2.
		List<Map<String, Object>> rows = dao.selectRankedIn(0, 0, Collections.singletonMap("ids", Arrays.asList("u2", "u4")), null, null);
		assertEquals("u4,u2", rows.stream().map(row -> (String) row.get("id")).collect(Collectors.joining(",")));
	}

	@Test
	public void aStatementsOwnCountGivesTheTotal() {
		// The total comes from the statement's own count: 3 adults. Page 2 of size 2 holds only
		// u4.
		MybatisPageDataResultSet<SampleUser> ranked = dao.selectRanked(2, 2, minAge(18));
		assertEquals(3, ranked.getTotal());
		assertEquals("u4", ids(ranked));
	}

	@Test
	public void rawSqlIsPagedTheSameWay() throws Exception {
		String sql = "select id from sample_user where user_age >= ?";
		try (Connection conn = DataSourceManagerFactory.getDataSourceManager().getDefault().getConnection()) {
			// By user_age descending the adults are u3 45, u1 30, u4 22, so page 2 of size 2 is u4
			// alone.
			PageDataResultSet<Map<String, Object>> page = DbOperUtil.getPageDataBySql(conn, sql, new Object[] { 18 }, "user_age desc", 2, 2, "3");
			assertEquals(3, page.getTotal());
			assertEquals(Collections.singletonMap("id", "u4"), page.getData().get(0));
			assertEquals(1, page.getData().size());
			// Page 3 lies past the three matching rows, so its data is empty while the total stays
			// 3.
			PageDataResultSet<Map<String, Object>> past = DbOperUtil.getPageDataBySql(conn, sql, new Object[] { 18 }, "user_age desc", 3, 2, "3");
			assertTrue(past.getData().isEmpty());
			assertEquals(3, past.getTotal());
		}
	}
}
