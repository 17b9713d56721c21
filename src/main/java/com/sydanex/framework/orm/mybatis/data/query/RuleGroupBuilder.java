/*
 * Converts a JSON rule tree to and from RuleGroup objects and turns it into a parameterized SQL
 * where clause without the where keyword. getRuleSql joins a group's usable rules with and inside
 * parentheses, then recurses into sub-groups, each joined by its own and/or. Values go into the
 * caller's params list in the same order as the ? placeholders in the text. Date values become
 * to_date calls whose format is converted to hh24/mi style.
 */
package com.sydanex.framework.orm.mybatis.data.query;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sydanex.framework.core.utils.DateUtil;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.CustomObjectMapper;
import com.sydanex.framework.spring.utils.SpringDateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RuleGroupBuilder {
	
	/**
	 * 将json形式的字符串转换为RuleGroup 对象
	 * @param groupString
	 * @return
	 * @throws Exception
	 */
	public static RuleGroup decodeGroup(String groupString) throws Exception{
		//如果没有要解析的json，或json长度为0，则直接返回null
		if(groupString == null || groupString.length()==0){
			return null;
		}
		
		ObjectMapper objectMapper = new CustomObjectMapper();
		return objectMapper.readValue(groupString, RuleGroup.class);
		
	}
	
	/**
	 * 将RuleGroup 转换为json字符串
	 * @param group
	 * @return
	 * @throws Exception
	 */
	public static String encodeGroup(RuleGroup group) throws Exception{
		if(group == null){
			// A null group is serialized as an empty RuleGroup rather than as JSON null.
			group = new RuleGroup();
		}
		ObjectMapper objectMapper = new CustomObjectMapper();
		return objectMapper.writeValueAsString(group);
	}
	
	
	/**
	 * 根据RuleGroup 生成对应的标准sql where子句（不包含 where关键字），条件值以?占位，按顺序加入params
	 * @param group
	 * @param params
	 * @return
	 */
	public static String getRuleSql(RuleGroup group, List<String> params){
		if(group == null){
			return null;
		}
		// Returns null only for a null group; a group with no usable rules or sub-groups yields an
		// empty string.
		StringBuilder whereSql = new StringBuilder("");
		Rule[] rules = group.getRules();
		RuleGroup[] groups = group.getGroups();
		
		if(rules!=null){
			StringBuilder where = new StringBuilder("");
			for(int i=0;i<rules.length;i++){
				Rule rule = rules[i];
				// Rules with a blank value are skipped before any validation, so they add neither
				// SQL nor params.
				if(StringUtils.isNullBlank(rule.getValue())){
					continue;
				}
				// Only word characters (Unicode, because of (?U)) and dots pass, because the field
				// is pasted into the SQL text and also used as a replaceAll replacement.
				if(rule.getField()==null || !rule.getField().matches("(?U)[\\w.]+")){
					throw new IllegalArgumentException("查询字段不合法：" + rule.getField());
				}
				String ruleSql = "";
				// Enum.valueOf needs the exact constant name, such as equal or between; an unknown
				// name throws IllegalArgumentException.
				RuleOperator operate = RuleOperator.valueOf(rule.getOp());
				//between 处理
				if("between".equals(rule.getOp())){
					String startValue = "";
					String endValue = "";
					String valueString = rule.getValue();
					// A lone | means both bounds are empty, so the rule is dropped.
					if("|".equals(valueString)){
						continue;
					}
					// "2014-10-10|" splits to one item and leaves endValue empty; "|2015-03-10"
					// leaves startValue empty, so only one bound is emitted.
					String[] values = valueString.split("\\|");
					startValue = values[0];
					if(values.length>1){
						endValue  = values[1];
					}
					 
					if("date".equals(rule.getType())){
						String format = rule.getFormat();
						if(StringUtils.isEmpty(format)){
							format = "yyyy-MM-dd HH:mm:ss";
						}
						if(!StringUtils.isNullBlank(startValue)){
							params.add(startValue);
							// The start bound binds two params, the value and the database-style
							// format: yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd hh24:mi:ss.
							params.add(format.replaceAll("HH", "hh24").replaceAll("mm", "mi"));
							startValue = "to_date(?,?)";
						}
						
						if(!StringUtils.isNullBlank(endValue)){
							// The end bound is normalized to yyyyMMddHHmmss and pushed to the end
							// of its precision, e.g. 20150310000000 becomes 20150310235959, so one
							// fixed format literal suffices.
							params.add(dateProcess(endValue,format));
							endValue = "to_date(?,'yyyymmddhh24miss')";
						}
					}
					// For REG_NAME the between pattern becomes REG_NAME>=?1|REG_NAME<=?2, split
					// into the lower and upper half.
					String valueRuleStr = operate.getValueRule().replaceAll("column", rule.getField());
					String[] valueRules = valueRuleStr.split("\\|");
					if(StringUtils.isNotEmpty(startValue)){
						if(!"date".equals(rule.getType())){
							params.add(startValue);
							startValue = "?";
						}
						// A non-date bound becomes a plain ? and its value is pushed here; the
						// start is handled before the end, so the param order matches the text.
						ruleSql = valueRules[0].replaceAll("\\?1", startValue);
					}
					if(StringUtils.isNotEmpty(endValue)){
						if(!"date".equals(rule.getType())){
							params.add(endValue);
							endValue = "?";
						}
						if(StringUtils.isNotEmpty(ruleSql)){
							ruleSql = new StringBuilder(ruleSql).append(" and ").append(valueRules[1].replaceAll("\\?2", endValue)).toString();
						}else{
							ruleSql = valueRules[1].replaceAll("\\?2", endValue);
						}
					}
					where.append(ruleSql);
				}else{
					where.append(rule.getField());
					where.append(" ");
					where.append(operate.getOperator()).append(" ");
					if("date".equals(rule.getType())){
						String format = rule.getFormat();
						if(StringUtils.isEmpty(format)){
							format = "yyyy-MM-dd HH:mm:ss";
						}
						format = format.replaceAll("HH", "hh24");
						format = format.replaceAll("mm", "mi");
						where.append(operate.getValueRule().replace("?", "to_date(?,?)"));
						params.add(rule.getValue());
						params.add(format);
					}else{
						//值可带引号(如in的'1','2')，引号内的''为一个引号
						String value = rule.getValue();
						// A value wrapped in single quotes has the quotes stripped, and its inner
						// '' pairs are later turned into one quote.
						boolean quoted = value.length()>1 && value.startsWith("'") && value.endsWith("'");
						if(quoted){
							value = value.substring(1, value.length()-1);
						}
						if("(?)".equals(operate.getValueRule())){
							//in/notin：值为逗号分隔的列表，每项一个参数
							String[] items = value.split(quoted ? "'\\s*,\\s*'" : "\\s*,\\s*", -1);
							where.append("(").append(String.join(",", Collections.nCopies(items.length, "?"))).append(")");
							for(String item : items){
								params.add(quoted ? item.replace("''", "'") : item);
							}
						}else{
							where.append("?");
							// The pattern fills the bound value, not the SQL: like with abc binds
							// %abc%, and startwith binds abc%.
							params.add(operate.getValueRule().replace("?", quoted ? value.replace("''", "'") : value));
						}
					}
				}
				
				
				where.append(" and ");
			}//end for
			if(!StringUtils.isNullBlank(where.toString())){
				where.delete(where.length()-5, where.length());
				whereSql.append("(").append(where.toString()).append(")");
			}
			
		}//end if rule
		
		if(groups!=null){
			for(int i=0;i<groups.length;i++){
				RuleGroup gp = groups[i];
				// Sub-groups share the same params list, so their values follow this group's rule
				// values, matching the text order.
				String gpSql = getRuleSql(gp, params);
				if(!StringUtils.isNullBlank(gpSql)){
					// The connector is checked only for sub-groups that produced SQL. The first
					// fragment gets no connector, so its op is not used in the text.
					if(!"and".equalsIgnoreCase(gp.getOp()) && !"or".equalsIgnoreCase(gp.getOp())){
						throw new IllegalArgumentException("查询条件组的连接符不合法：" + gp.getOp());
					}
					if(whereSql.length()>0){
						whereSql.append(new StringBuilder(" ").append(gp.getOp()).append(" ").toString());
					}
					//子组自身含子组时整体加括号，保持其内部的and/or
					whereSql.append(gp.getGroups()!=null ? "(" + gpSql + ")" : gpSql);
				}
				
			}
			
		}
		
		return whereSql.toString();
	}
	
	/**
	 * 日期处理，如果输入日期是日期最小值，当作后置日期处理
	 * @param dateString
	 * @param format
	 * @return
	 */
	private static String dateProcess(String dateString,String format){
		// Tries yyyyMMddHHmmss first, then the rule's format, then SpringDateUtil's default parse.
		// If none gives a date, the empty string is returned and bound as is.
		Date date = SpringDateUtil.parse(dateString, "yyyyMMddHHmmss");
		if(date==null){
			date = SpringDateUtil.parse(dateString, format);
			if(date==null){
				date = SpringDateUtil.parse(dateString);
			}
			if(date==null){
				return "";
			}
			
		}
		return dateProcess(date,DateUtil.getDateFormat(date, "yyyyMMddHHmmss"));
		
	}
	
	/**
	 * 将传入的endString根据输入日期的类型处理成后置日期
	 * @param date
	 * @param endString
	 * @return
	 */
	private static String dateProcess(Date date,String endString){
		
		// endString is the 14-character yyyyMMddHHmmss form; non-zero seconds mean it is already
		// precise, so it is returned unchanged.
		if(!"00".equals(endString.substring(12))){
			return endString;
		}
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		// The widest zero tail is checked first: 20150310000000 becomes 20150310235959,
		// 20150310140000 becomes 20150310145959, and 20150310143000 becomes 20150310143059.
		if("000000".equals(endString.substring(8))){
			//日期类型，小时，分钟，秒均为0
			calender.set(Calendar.HOUR_OF_DAY, 23);
			calender.set(Calendar.MINUTE, 59);
			calender.set(Calendar.SECOND, 59);
		}else if("0000".equals(endString.substring(10))){
			//精度类型到分钟，分钟和秒均为0
			calender.set(Calendar.MINUTE, 59);
			calender.set(Calendar.SECOND, 59);
		}else if("00".equals(endString.substring(12))){
			//精度类型到秒，秒为0
			calender.set(Calendar.SECOND, 59);
		}
		return DateUtil.getDateFormat(new Date(calender.getTimeInMillis()), "yyyyMMddHHmmss");
	}
	
	/**
	 * Prints the SQL and params for a sample tree; its empty-valued rules show the skipping.
	 */
	public static void main(String[] args) throws Exception{
		String ruleString = "{\"rules\":[{\"field\":\"REG_NAME\",\"op\":\"between\",\"value\":\"2014-10-10|2015-03-10\",\"type\":\"date\"},{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"kkkkk\",\"type\":\"string\"},{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"\",\"type\":\"string\"}],\"groups\":[{\"rules\":[{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"3434\",\"type\":\"string\"},{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"\",\"type\":\"string\"},{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"\",\"type\":\"string\"}],\"op\":\"or\"}],\"op\":\"and\"}";
		RuleGroup group = RuleGroupBuilder.decodeGroup(ruleString);
		List<String> params = new ArrayList<String>();
		
		System.out.println(new StringBuilder("sql:").append(RuleGroupBuilder.getRuleSql(group, params)).append(" params:").append(params).toString() );
	}

}
