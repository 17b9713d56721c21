/*
 * Mutable pair of a string key name and an untyped value; the shorter constructors leave one or
 * both of them null.
 */
package com.sydanex.framework.core.obj;

public final class KeyValueObject {
    private String keyName;
    private Object KeyValue;

    public KeyValueObject() {
    }

    public KeyValueObject(String keyName) {
		this.keyName = keyName;
	}
    public KeyValueObject(String keyName, Object KeyValue) {
		this.keyName = keyName;
		this.KeyValue = KeyValue;
	}

    public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public Object getKeyValue() {
		return KeyValue;
	}

	public void setKeyValue(Object keyValue) {
		KeyValue = keyValue;
	}

}
