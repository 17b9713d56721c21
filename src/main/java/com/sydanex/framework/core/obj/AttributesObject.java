/*
 * Keeps arbitrary named values in one HashMap and exposes them by name, as a list of keys, as a
 * copy or as the live map. Subclasses build typed getters and setters on top by reading and
 * writing fixed keys in this map.
 */
package com.sydanex.framework.core.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扩展属性基类
 */
public class AttributesObject implements IObjectAttributes,Serializable{

	private static final long serialVersionUID = 1L;

	private Map<String,Object> attrs = new HashMap<String,Object>(0);

	public final boolean containsAttribute(String atrrName){
		return attrs.containsKey(atrrName);
	}
	
	public final List<String> listAttributesNames(){
		// Key order follows HashMap iteration, not the order the keys were added.
		List<String> names = new ArrayList<String>(0);
		for (Map.Entry<String, Object> entry : attrs.entrySet()) {
			names.add(entry.getKey());
		}
		return names;
	}
	
	public Map<String,Object> attrsToMap(){
		// Shallow copy: later changes to this object do not show in the returned map, but the
		// value objects are shared.
		Map<String,Object> map = new HashMap<String,Object>(0);
		for (Map.Entry<String, Object> entry : attrs.entrySet()) {
			map.put(entry.getKey(), entry.getValue());
		}
		return map;
	}
	
	@Override
	public final Map<String, Object> getAttributes() {
		// Returns the live map, so changes a caller makes here change this object.
		return attrs;
	}


	/**
	 * Package-private; null or empty input is ignored, otherwise entries with existing keys
	 * overwrite the old values.
	 */
	final void setAttributes(Map<String, Object> attributes) {
		if(attributes != null && attributes.size()>0){
			attrs.putAll(attributes);
		}
	}
	
	@Override
	public final Object getAttribute(String name){
		return attrs.get(name);
	}

	@Override
	public final void addAttribute(String name,Object value){
		attrs.put(name,value);
	}
	
	@Override
	public final void addAttributes(Map<String, Object> attrs){
		this.attrs.putAll(attrs);
	}
}
