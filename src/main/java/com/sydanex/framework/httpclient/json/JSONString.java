package com.sydanex.framework.httpclient.json;

/**
 * Implemented by objects that render their own JSON text.
 */
public interface JSONString {
	/**
	 * Convert an object to a JSON string
	 *
	 * @return a valid JSON string representing the object
	 */
	public String toJSONString();
}
