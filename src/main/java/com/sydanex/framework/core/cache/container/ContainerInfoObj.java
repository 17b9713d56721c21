/*
 * A serializable bean describing one cache container, with a plain getter and setter for each
 * field. The boolean uses a get-prefixed getter, so it has the same accessor shape as the other
 * properties.
 */
package com.sydanex.framework.core.cache.container;

import java.io.Serializable;
import java.util.Map;

/**
 * 缓存容器信息
 *
 */
public class ContainerInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;// 名称

	private String mark;// 唯一标识，即容器名称

	private String type;// 缓存类型,如 redis、map等

	private String desc;// 说明

	private String connMark;// 所使用的缓存连接器标识

	private String implClass;// 指定的实现类型，如 DefaultMapCacheContainer

	/**
	 * Defaults to false, so a container cannot be cleared unless this is set.
	 */
	private boolean enableClear;// 是否允许清空

	/**
	 * Null until set.
	 */
	private Map<String, String> extraParams;// 扩展参数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getConnMark() {
		return connMark;
	}

	public void setConnMark(String connMark) {
		this.connMark = connMark;
	}

	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

	/**
	 * Named get rather than is, so PropertyUtil.cloneObject copies it.
	 */
	public boolean getEnableClear() {
		return enableClear;
	}

	public void setEnableClear(boolean enableClear) {
		this.enableClear = enableClear;
	}

	public Map<String, String> getExtraParams() {
		return extraParams;
	}

	/**
	 * Keeps the caller's map reference, so the caller's later changes to that map are visible
	 * through getExtraParams.
	 */
	public void setExtraParams(Map<String, String> extraParams) {
		this.extraParams = extraParams;
	}

}
