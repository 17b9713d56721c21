/*
 * Static string helpers for emptiness tests, GUIDs, splitting and joining, literal replacement,
 * and a hex round-trip over UTF-8 bytes in which encode216 and decode2String undo each other.
 */
package com.sydanex.framework.core.utils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 字符串工具类
 */
public final class StringUtils {

	private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

	private StringUtils() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 为null、空串或只有空白时返回true
	 */
	public static boolean isNullBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否全部为数字（空串不是数字）
	 */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit accepts any Unicode decimal digit, not only 0-9.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 32位GUID（不含“-”）
	 */
	public static String getGuid32() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 按分隔符拆分字符串，分隔符按原样匹配
	 */
	public static String[] getStringArray(String str, String separator) {
		if (str == null) {
			return new String[0];
		}
		// Spring's split keeps empty pieces: "a,,b" split on "," gives "a", "", "b".
		return org.springframework.util.StringUtils.delimitedListToStringArray(str, separator);
	}

	/**
	 * 用分隔符连接数组
	 */
	public static String arrayToString(String[] array, String separator) {
		if (array == null) {
			return "";
		}
		return String.join(separator, array);
	}

	/**
	 * 按原样替换所有子串
	 */
	public static String replaceString(String src, String from, String to) {
		if (src == null || isEmpty(from)) {
			return src;
		}
		// A null replacement deletes every match. An empty from was returned unchanged above,
		// because replacing "" would insert text between every character.
		return src.replace(from, to == null ? "" : to);
	}

	/**
	 * 把字符串的UTF-8字节编码为16进制字符串
	 */
	public static String encode216(String str) {
		if (str == null) {
			return null;
		}
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The high nibble comes first. Masking with 0xF discards sign extension, so byte -1
			// gives "ff" and 'A' (0x41) gives "41".
			chars[i * 2] = HEX_CHARS[(bytes[i] >> 4) & 0xF];
			chars[i * 2 + 1] = HEX_CHARS[bytes[i] & 0xF];
		}
		return new String(chars);
	}

	/**
	 * encode216的逆过程：16进制字符串还原为字符串，不是16进制字符串时返回null
	 */
	public static String decode2String(String hex) {
		// Odd length or any non-hex character gives null. Uppercase is accepted, so "4A" decodes
		// to "J".
		if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
