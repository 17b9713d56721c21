/*
 * A mutable key-value pair of any two types. The no-argument constructor leaves both null, to be
 * filled by setters.
 */
package com.sydanex.framework.core.obj;

/**
 * 泛型键值对
 */
public class GenericKeyValueObj<K, V> {

	private K key;

	private V value;

	public GenericKeyValueObj() {
	}

	public GenericKeyValueObj(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}
}
