/*
 * Each constant pairs an SQL operator with a value pattern used by RuleGroupBuilder. In the
 * pattern, ? marks the bound value, (?) marks a list, and between holds two halves split at | in
 * which column, ?1 and ?2 are replaced.
 */
package com.sydanex.framework.orm.mybatis.data.query;

import com.sydanex.framework.core.utils.StringUtils;

public enum RuleOperator {
	equal("=","?","相等"),
	notequal("<>","?","不相等"),
	like("like","%?%","相似"),
	startwith("like","?%","以...开始"),
	endwith("like","%?","以...结束"),
	
	lessorequal("<=","?","小于或等于"),
	greaterorequal(">=","?","大于或等于"),
	in("in","(?)","在...之内"),
	notin("not in","(?)","不在...之内"),
	greater(">","?","大于"),
	less("<","?","小于"),
	
	between("between","column>=?1|column<=?2","在...范围内");
	
	/**
	 * Matching is case-insensitive and the loop never stops early, so the last match wins: "like"
	 * yields endwith. Null or empty input returns null.
	 */
	public static RuleOperator getRuleOperatorByOperator(String operator){
		RuleOperator ruleOperator = null;
		if(StringUtils.isNotEmpty(operator)){
			for(RuleOperator candidate:RuleOperator.values()){
				if(candidate.getOperator().equalsIgnoreCase(operator)){
					ruleOperator = candidate;
				}
			}
		}
		return ruleOperator;
	}
	
	private String operator;
	private String valueRule;
	private String description;
	private RuleOperator(String operator,String valueRule,String description){
		this.operator = operator;
		this.valueRule = valueRule;
		this.description = description;
	}
	
	public String getOperator() {
		return operator;
	}
	/**
	 * The setters change the single shared enum constant, so a new value is seen by every later
	 * use of that operator.
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getValueRule() {
		return valueRule;
	}
	public void setValueRule(String valueRule) {
		this.valueRule = valueRule;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
