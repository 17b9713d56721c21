/*
 * Mutable AccessResult whose attribute methods come from AttributesObject; code and message start
 * as empty strings, not null, until a setter replaces them.
 */
package com.sydanex.framework.core.obj;

public class AccessResultObj extends AttributesObject implements AccessResult{
	private static final long serialVersionUID = 1L;
	private String resultCode = "";
	private String resultMsg = "";
	
	public final void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	
	public final void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	
	@Override
	public final String getResultCode() {
		return resultCode;
	}
	@Override
	public final String getResultMsg() {
		return resultMsg;
	}
	
}
