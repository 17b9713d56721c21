package com.sydanex.framework.core.dic;

import com.sydanex.framework.core.utils.StringUtils;

import java.io.Serializable;

/**
 * @ClassName: DicCodeObj 
 * @Description: 数据字典项对象
 */
public class DicCodeObj implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * 字典项唯一ID，为空时自动生成
	 */
	private String id;
	
	/**
	 * 所属字典ID
	 */
	private String dicId;
	
	/**
	 * 字典项编码
	 */
	private String code;
	
	/**
	 * 字典项名称
	 */
	private String name;
	
	/**
	 * 名称简拼
	 */
	private String spy;
	
	/**
	 * 名称全拼
	 */
	private String fpy;

	/**
	 * A missing id is filled with a new 32-character GUID and kept, so later reads return the
	 * same value.
	 */
	public String getId() {
		if (StringUtils.isEmpty(id)) {
			this.id = StringUtils.getGuid32();
		}
		return id;
	}

	public void setId(String id) {
		// Setting null or "" makes the next getId generate a fresh id.
		this.id = id;
	}

	public String getDicId() {
		return dicId;
	}

	public void setDicId(String dicId) {
		// DefaultDicManager drops a code whose dicId is empty when the code is registered.
		this.dicId = dicId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		// DefaultDicManager keys codes by dicId plus code at registration, so changing the code
		// afterwards leaves the old key in place.
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpy() {
		return spy;
	}

	public void setSpy(String spy) {
		this.spy = spy;
	}

	public String getFpy() {
		return fpy;
	}

	public void setFpy(String fpy) {
		this.fpy = fpy;
	}
}
