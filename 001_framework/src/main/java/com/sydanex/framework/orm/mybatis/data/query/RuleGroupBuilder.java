package com.sydanex.framework.orm.mybatis.data.query;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sydanex.framework.core.utils.DateUtil;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.CustomObjectMapper;
import com.sydanex.framework.spring.utils.SpringDateUtil;

import java.util.Calendar;
import java.util.Date;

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
			group = new RuleGroup();
		}
		ObjectMapper objectMapper = new CustomObjectMapper();
		return objectMapper.writeValueAsString(group);
	}
	
	
	/**
	 * 根据RuleGroup 生成对应的标准sql where子句（不包含 where关键字）
	 * @param group
	 * @return
	 */
	public static String getRuleSql(RuleGroup group){
		if(group == null){
			return null;
		}
		StringBuilder whereSql = new StringBuilder("");
		Rule[] rules = group.getRules();
		RuleGroup[] groups = group.getGroups();
		
		if(rules!=null){
			StringBuilder where = new StringBuilder("");
			for(int i=0;i<rules.length;i++){
				Rule rule = rules[i];
				if(StringUtils.isNullBlank(rule.getValue())){
					continue;
				}
				String ruleSql = "";
				RuleOperator operate = RuleOperator.valueOf(rule.getOp());
				//between 处理
				if("between".equals(rule.getOp())){
					String startValue = "";
					String endValue = "";
					String valueString = rule.getValue();
					if("|".equals(valueString)){
						continue;
					}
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
							format = format.replaceAll("HH", "hh24");
							format = format.replaceAll("mm", "mi");
							startValue = new StringBuilder("to_date('").append(startValue).append("','").append(format).append("')").toString();
						}
						
						if(!StringUtils.isNullBlank(endValue)){
							endValue = dateProcess(endValue,format);
							endValue = new StringBuilder("to_date('").append(endValue).append("','yyyymmddhh24miss')").toString();
						}
					}
					String valueRuleStr = operate.getValueRule().replaceAll("column", rule.getField());
					String[] valueRules = valueRuleStr.split("\\|");
					if(StringUtils.isNotEmpty(startValue)){
						if(!"date".equals(rule.getType())){
							startValue = new StringBuilder("'").append(startValue).append("'").toString();
						}
						ruleSql = valueRules[0].replaceAll("\\?1", startValue);
					}
					if(StringUtils.isNotEmpty(endValue)){
						if(!"date".equals(rule.getType())){
							endValue = new StringBuilder("'").append(endValue).append("'").toString();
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
						where.append(operate.getValueRule().replaceAll("\\?",new StringBuilder("to_date('").append(rule.getValue()).
								append("','").append(format).append("')").toString()));
					}else if(rule.getValue().startsWith("'") && rule.getValue().endsWith("'")){
						where.append(operate.getValueRule().replaceAll("\\?",rule.getValue()));
					}else{
						where.append("'");
						where.append(operate.getValueRule().replaceAll("\\?",rule.getValue()));
						where.append("'");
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
				String gpSql = getRuleSql(gp);
				if(!StringUtils.isNullBlank(gpSql)){
					whereSql.append(new StringBuilder(" ").append(gp.getOp()).append(" ").toString());
					whereSql.append(gpSql);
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
		
		if(!"00".equals(endString.substring(12))){
			return endString;
		}
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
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
	
	public static void main(String[] args) throws Exception{
		String ruleString = "{\"rules\":[{\"field\":\"REG_NAME\",\"op\":\"between\",\"value\":\"2014-10-10|2015-03-10\",\"type\":\"date\"},{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"kkkkk\",\"type\":\"string\"},{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"\",\"type\":\"string\"}],\"groups\":[{\"rules\":[{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"3434\",\"type\":\"string\"},{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"\",\"type\":\"string\"},{\"field\":\"REG_NAME\",\"op\":\"equal\",\"value\":\"\",\"type\":\"string\"}],\"op\":\"or\"}],\"op\":\"and\"}";
		RuleGroup group = RuleGroupBuilder.decodeGroup(ruleString);
		
		System.out.println(new StringBuilder("sql:").append(RuleGroupBuilder.getRuleSql(group)).toString() );
	}

}
