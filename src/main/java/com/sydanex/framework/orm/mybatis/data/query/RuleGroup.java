/*
 * Nests filter conditions as a tree: each group holds its own rules and its child groups, and both
 * arrays are stored as given, so either may be null or empty.
 */
package com.sydanex.framework.orm.mybatis.data.query;

/**
 * 查询条件组：本组的条件之间用and连接，子组按各自的op(and/or)接在后面
 */
public class RuleGroup {
	private Rule[] rules;
	private RuleGroup[] groups;
	private String op;
	
	public Rule[] getRules() {
		return rules;
	}
	public void setRules(Rule[] rules) {
		this.rules = rules;
	}
	public RuleGroup[] getGroups() {
		return groups;
	}
	public void setGroups(RuleGroup[] groups) {
		this.groups = groups;
	}
	public String getOp() {
		return op;
	}
	public void setOp(String op) {
		this.op = op;
	}
}
