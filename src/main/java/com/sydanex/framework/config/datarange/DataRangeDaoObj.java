/*
 * Holds one data-range definition: its name, mark, description, field names, and a map from range
 * type to range string. Its setters are package-private, so only code in this package, such as the
 * XML loader, fills it in; other code reads it through the getters.
 */
package com.sydanex.framework.config.datarange;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class DataRangeDaoObj {
    public static final String RANGE_TYPE_USER = "user";

    public static final String RANGE_TYPE_ORG = "org";

    public static final String RANGE_TYPE_REG = "reg";

    public static final String RANGE_TYPE_CITY = "city";
    
    public static final String RANGE_TYPE_PROVINCE = "province";
	private String name;
	private String mark;
	private String desc;
	private String rangeField = "";
	private String defaultRangeType = "user";
	/**
	 * Stays null until it is set; the loader copies rangeField into it for non-user default types.
	 */
	private String defaultRangeField;
	private Map<String,String> rangeMap = new HashMap<String,String>(0);
	
	public DataRangeDaoObj() {
		this.rangeMap = new HashMap<String,String>(0);
	}
	
	public String getName() {
		return name;
	}
	void setName(String name) {
		this.name = name;
	}
	public String getMark() {
		return mark;
	}
	void setMark(String mark) {
		this.mark = mark;
	}
	public String getDesc() {
		return desc;
	}
	void setDesc(String desc) {
		this.desc = desc;
	}
	public String getRangeField() {
		return rangeField;
	}
	void setRangeField(String rangeField) {
		this.rangeField = rangeField;
	}
	public String getDefaultRangeType() {
		return defaultRangeType;
	}
	/**
	 * An empty argument falls back to user.
	 */
	void setDefaultRangeType(String defaultRangeType) {
		this.defaultRangeType = defaultRangeType;
		if(StringUtils.isEmpty(this.defaultRangeType)){
			this.defaultRangeType = DataRangeDaoObj.RANGE_TYPE_USER;
		}
	}
	public String getDefaultRangeField() {
		return defaultRangeField;
	}
	void setDefaultRangeField(String defaultRangeField) {
		this.defaultRangeField = defaultRangeField;
	}

	/**
	 * For a type with no entry this returns null, since the map lookup result is returned as is;
	 * "" is returned only for an empty type.
	 */
	public String getDataRangeString(String rangeType) {
		String rangeString = "";
		if(StringUtils.isNotEmpty(rangeType)) {
			rangeString = this.rangeMap.get(rangeType);
		}
		return rangeString;
	}
	
	/**
	 * An empty type or string is ignored, and a second call for the same type overwrites the
	 * first.
	 */
	void addDataRangeString(String rangeType, String rangeString) {
		if(StringUtils.isNotEmpty(rangeType) && StringUtils.isNotEmpty(rangeString)) {
			this.rangeMap.put(rangeType, rangeString);
		}
	}
	
}
