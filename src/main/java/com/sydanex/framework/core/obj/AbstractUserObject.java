/*
 * Abstract base that pairs the attribute map of AttributesObject with the UserObject contract.
 */
package com.sydanex.framework.core.obj;

public abstract class AbstractUserObject extends AttributesObject implements UserObject{
	private static final long serialVersionUID = 1L;
}
