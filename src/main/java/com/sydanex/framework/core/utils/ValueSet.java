/*
 * Package-private mutable holder of two public ints, value and pos.
 */
package com.sydanex.framework.core.utils;

class ValueSet {
	public int value;
	public int pos;
}
