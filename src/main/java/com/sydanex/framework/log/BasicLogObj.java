/*
 * Every log entry exposes trigger time, application name and mark.
 */
package com.sydanex.framework.log;

import java.util.Date;

/**
 * 条目基类
 *
 */
public interface BasicLogObj {

	Date getTrgTime();
			
	String getAppName();
		
	String getAppMark();
	
}
