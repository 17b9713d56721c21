package com.sydanex.framework.orm.mybatis.data.query;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuleGroupBuilderTest {

	@Test
	public void decodedGroupBecomesWhereClause() throws Exception {
		String json = "{\"op\":\"and\",\"rules\":["
				+ "{\"field\":\"NAME\",\"op\":\"like\",\"value\":\"ab\",\"type\":\"string\"},"
				+ "{\"field\":\"CODE\",\"op\":\"in\",\"value\":\"'1','2'\",\"type\":\"string\"},"
				+ "{\"field\":\"AGE\",\"op\":\"between\",\"value\":\"10|20\",\"type\":\"number\"},"
				+ "{\"field\":\"SKIPPED\",\"op\":\"equal\",\"value\":\" \",\"type\":\"string\"}],"
				+ "\"groups\":[{\"op\":\"or\",\"rules\":[{\"field\":\"BORN\",\"op\":\"between\",\"value\":\"|2015-03-10\",\"type\":\"date\",\"format\":\"yyyy-MM-dd\"}]}]}";
		RuleGroup group = RuleGroupBuilder.decodeGroup(json);
		assertEquals("(NAME like '%ab%' and CODE in ('1','2') and AGE>='10' and AGE<='20')"
				+ " or (BORN<=to_date('20150310235959','yyyymmddhh24miss'))", RuleGroupBuilder.getRuleSql(group));
	}
}
