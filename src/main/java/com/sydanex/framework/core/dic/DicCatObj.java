/*
 * A dictionary category: a name, a mark and a description, plus an id. The mark falls back to
 * DEFAULT_DIC_CAT_MARK when empty, and the id is created from StringUtils.getGuid32 on first read
 * when empty.
 */
package com.sydanex.framework.core.dic;

import com.sydanex.framework.core.utils.StringUtils;

import java.io.Serializable;

/**
 * 应用系统字典大类定义
 */
public class DicCatObj implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_DIC_CAT_MARK = "dic-cat-default";
	
	private String catName;
	private String catMark;
	private String catDesc;
	private String id;
	
	public String getCatName() {
		return catName;
	}
	public void setCatName(String catName) {
		this.catName = catName;
	}
	public String getCatMark() {
		// An empty mark is replaced and kept, so later reads return the same default.
		if(StringUtils.isEmpty(catMark))catMark = DEFAULT_DIC_CAT_MARK;
		return catMark;
	}
	public void setCatMark(String catMark) {
		this.catMark = catMark;
		if(StringUtils.isEmpty(catMark))this.catMark = DEFAULT_DIC_CAT_MARK;
	}
	public String getCatDesc() {
		return catDesc;
	}
	public void setCatDesc(String catDesc) {
		this.catDesc = catDesc;
	}
	public String getId() {
		// The id is generated once and stored, so repeated calls return the same value.
		if(StringUtils.isEmpty(id))id = StringUtils.getGuid32();
		return id;
	}
	public void setId(String id) {
		this.id = id;
		if(StringUtils.isEmpty(this.id))this.id = StringUtils.getGuid32();
	}
}
