/*
 * Checks the SQL text and parameter list that getRuleSql builds from a decoded rule group. Values
 * become ? placeholders, with their parameters appended in the same order. Rules of one group join
 * with that group's op, and each sub-group is wrapped in parentheses.
 */
package com.sydanex.framework.orm.mybatis.data.query;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RuleGroupBuilderTest {

	@Test
	public void decodedGroupBecomesWhereClause() throws Exception {
		// SKIPPED has a blank value and produces no condition. like wraps ab as %ab%, and in gives
		// one ? per item without the quotes. between 10|20 becomes >= and <=. BORN has an empty
		// lower bound, so only the upper bound remains, extended to the last second of that day,
		// 20150310235959.
		String json = "{\"op\":\"and\",\"rules\":["
				+ "{\"field\":\"NAME\",\"op\":\"like\",\"value\":\"ab\",\"type\":\"string\"},"
				+ "{\"field\":\"CODE\",\"op\":\"in\",\"value\":\"'1','2'\",\"type\":\"string\"},"
				+ "{\"field\":\"AGE\",\"op\":\"between\",\"value\":\"10|20\",\"type\":\"number\"},"
				+ "{\"field\":\"SKIPPED\",\"op\":\"equal\",\"value\":\" \",\"type\":\"string\"}],"
				+ "\"groups\":[{\"op\":\"or\",\"rules\":[{\"field\":\"BORN\",\"op\":\"between\",\"value\":\"|2015-03-10\",\"type\":\"date\",\"format\":\"yyyy-MM-dd\"}]}]}";
		RuleGroup group = RuleGroupBuilder.decodeGroup(json);
		List<String> params = new ArrayList<String>();
		assertEquals("(NAME like ? and CODE in (?,?) and AGE>=? and AGE<=?)"
				+ " or (BORN<=to_date(?,'yyyymmddhh24miss'))", RuleGroupBuilder.getRuleSql(group, params));
		assertEquals(Arrays.asList("%ab%", "1", "2", "10", "20", "20150310235959"), params);
	}

	@Test
	public void subGroupsJoinWithoutALeadingOperatorAndKeepTheirOwnOr() throws Exception {
		// The outer group has no rules and no op. Its sub-groups join with and, with no leading
		// operator, and the inner or-group still joins with or inside the first group's
		// parentheses.
		String json = "{\"groups\":[{\"op\":\"and\",\"rules\":[{\"field\":\"A\",\"op\":\"equal\",\"value\":\"1\"}],"
				+ "\"groups\":[{\"op\":\"or\",\"rules\":[{\"field\":\"B\",\"op\":\"equal\",\"value\":\"2\"}]}]},"
				+ "{\"op\":\"and\",\"rules\":[{\"field\":\"C\",\"op\":\"equal\",\"value\":\"3\"}]}]}";
		assertEquals("((A = ?) or (B = ?)) and (C = ?)", RuleGroupBuilder.getRuleSql(RuleGroupBuilder.decodeGroup(json), new ArrayList<String>()));
	}
}
