/*
 * Converts text to a field's declared type, covering primitives, their wrappers and BigDecimal.
 */
package com.sydanex.framework.core.utils.reflect;

import java.math.BigDecimal;

/**
 * 字段反射工具类
 */
public final class FieldReflectionUtil {

	private FieldReflectionUtil() {
	}

	/**
	 * 把字符串值转换为字段类型的值，不支持的类型原样返回字符串
	 */
	public static Object parseValue(Class<?> fieldType, String value) {
		if (value == null) {
			return null;
		}
		// Numbers and booleans parse the trimmed text, but String and Object fields receive the
		// untrimmed value: " 5 " stays " 5 " for a String field and becomes 5 for an int.
		String val = value.trim();
		if (fieldType == String.class || fieldType == Object.class) {
			return value;
		} else if (fieldType == int.class || fieldType == Integer.class) {
			// Malformed text throws NumberFormatException. The Boolean branch never throws and
			// gives false for anything other than "true" in any letter case.
			return Integer.valueOf(val);
		} else if (fieldType == long.class || fieldType == Long.class) {
			return Long.valueOf(val);
		} else if (fieldType == boolean.class || fieldType == Boolean.class) {
			return Boolean.valueOf(val);
		} else if (fieldType == short.class || fieldType == Short.class) {
			return Short.valueOf(val);
		} else if (fieldType == byte.class || fieldType == Byte.class) {
			return Byte.valueOf(val);
		} else if (fieldType == double.class || fieldType == Double.class) {
			return Double.valueOf(val);
		} else if (fieldType == float.class || fieldType == Float.class) {
			return Float.valueOf(val);
		} else if (fieldType == BigDecimal.class) {
			return new BigDecimal(val);
		}
		return value;
	}
}
