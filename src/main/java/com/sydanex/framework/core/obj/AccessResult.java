/*
 * Read-only result holding a code, a message and a map of named attributes.
 */
package com.sydanex.framework.core.obj;

import java.util.Map;

public interface AccessResult {
	public String getResultCode();
	public String getResultMsg();
	public Map<String,Object> getAttributes();
	public Object getAttribute(String name);
}
