/*
 * Normalizes a key argument into an Object array. A null argument gives an empty array, and an
 * array is used directly. A collection is copied through toArray, and any other object becomes a
 * single element.
 */
package com.sydanex.framework.core.cache.key;

import java.util.Collection;

/**
 * 
 * @Description 多键值，将数组、集合或单个对象统一为键数组
 */
public class MultiKeys {
	private Object[] keys = new Object[0];

	public Object[] getKeys() {
		return keys;
	}

	private void setKeys(Object[] keys) {
		this.keys = keys;
	}

	public MultiKeys(Object keysObj) {
		if (keysObj != null) {
			if (keysObj.getClass().isArray()) {
				setKeys((Object[])keysObj);
			} else if (keysObj instanceof Collection<?>) {
				setKeys(((Collection<?>) keysObj).toArray());
			} else {
				setKeys(new Object[]{keysObj});
			}
		}
	}
}
