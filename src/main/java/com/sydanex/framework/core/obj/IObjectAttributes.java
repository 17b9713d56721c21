/*
 * Contract for reading and adding named extra values on an object, one at a time or from a whole
 * map.
 */
package com.sydanex.framework.core.obj;

import java.util.Map;

/**
 * 获取对象扩展属性接口
 */
public interface IObjectAttributes {
	
	public Map<String,Object> getAttributes();
	public Object getAttribute(String name);
	public void addAttribute(String name,Object value);
	public void addAttributes(Map<String, Object> attrs);
}
