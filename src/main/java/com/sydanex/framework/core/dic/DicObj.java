/*
 * Serializable bean describing a dictionary by category code and mark, name, mark, description and
 * id. Its accessors store values as given, except id, whose getter and setter both replace an
 * empty value with one from StringUtils.getGuid32.
 */
package com.sydanex.framework.core.dic;

import com.sydanex.framework.core.utils.StringUtils;

import java.io.Serializable;

/**
 * @ClassName: DicObj 
 * @Description: 数据字典对象
 */
public class DicObj implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * 字典分类编码
	 */
	private String catId;
	
	/**
	 * 字典名称
	 */
	private String dicName;
	
	/**
	 * 字典标志，如：USER_TYPE
	 */
	private String dicMark;
	
	/**
	 * 字典描述
	 */
	private String dicDesc;
	
	/**
	 * 字典唯一ID，为空时自动生成
	 */
	private String id;

	public final String getCatId() {
		return catId;
	}

	public final void setCatId(String catId) {
		this.catId = catId;
	}

	public final String getDicName() {
		return dicName;
	}

	public final void setDicName(String dicName) {
		this.dicName = dicName;
	}

	public final String getDicMark() {
		return dicMark;
	}

	public final void setDicMark(String dicMark) {
		this.dicMark = dicMark;
	}

	public final String getDicDesc() {
		return dicDesc;
	}

	public final void setDicDesc(String dicDesc) {
		this.dicDesc = dicDesc;
	}

	/**
	 * The generated value is stored, so repeated reads of an unset id return the same value rather
	 * than a new one each time.
	 */
	public String getId() {
		if (StringUtils.isEmpty(id)) {
			this.id = StringUtils.getGuid32();
		}
		return id;
	}

	/**
	 * Setting null or empty also triggers generation, so id is never returned empty.
	 */
	public void setId(String id) {
		this.id = id;
		if (StringUtils.isEmpty(this.id)) {
			this.id = StringUtils.getGuid32();
		}
	}
	
	private String catMark;

	public String getCatMark() {
		return catMark;
	}

	public void setCatMark(String catMark) {
		this.catMark = catMark;
	}
}
