/*
 * Resolves the local host's address and falls back to the loopback string when the local host name
 * cannot be resolved.
 */
package com.sydanex.framework.core.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * IP地址工具类
 */
public final class IpAddressUtil {

	private IpAddressUtil() {
	}

	/**
	 * 本机IP地址，取不到时返回127.0.0.1
	 */
	public static String getLocalHostIpAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}
}
