/*
 * Describes a column with three string attributes, name, desc and type, stored in the inherited
 * map under those same keys.
 */
package com.sydanex.framework.core.obj;

/**
 * 附表信息实体
 */
public class ColumnObject extends AttributesObject{

	private static final long serialVersionUID = 1L;

	/**
	 * 获取字段名称
	 */
	public String getName(){
		// Throws ClassCastException if a non-String value was stored under "name" through
		// addAttribute.
		return (String)getAttribute("name");
	}

	/**
	 * 设置字段名称
	 *
	 * @param name
	 */
	public void setName(String name){
		addAttribute("name",name);
	}
	
	/**
	 * 获取字段描述
	 */
	public String getDesc(){
		return (String)getAttribute("desc");
	}
	
	/**
	 * 设置字段描述
	 *
	 * @param desc
	 */
	public void setDesc(String desc){
		addAttribute("desc",desc);
	}
	
	/**
	 * 获取字段类型
	 */
	public String getType(){
		return (String)getAttribute("type");
	}
	
	/**
	 * 设置字段类型
	 *
	 * @param type
	 */
	public void setType(String type){
		addAttribute("type",type);
	}
	
}
