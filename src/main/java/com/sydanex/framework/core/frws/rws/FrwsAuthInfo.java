/*
 * Mutable carrier for the details of one file access: a token, the app and storage marks, the
 * upload URL, the client and server root URLs and routing arguments. It does no checking or
 * derivation of its own.
 */
package com.sydanex.framework.core.frws.rws;

public class FrwsAuthInfo {
	
	/**
	 * All fields start null and stay so until set.
	 */
	private String token;
	
	private String frwsAppMark;
	
	private String storageMark;
	
	private String uploadUrl;

	private String clientRootUrl;

	private String serverRootUrl;
	
	/**
	 * The array is stored and returned by reference, so changes to it by either side are shared.
	 */
	private Object[] routeArgs;

	/**
	 * 获取token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * 设置token
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * 获取frwsAppMark
	 */
	public String getFrwsAppMark() {
		return frwsAppMark;
	}

	/**
	 * 设置frwsAppMark
	 * @param frwsAppMark
	 */
	public void setFrwsAppMark(String frwsAppMark) {
		this.frwsAppMark = frwsAppMark;
	}

	/**
	 * 获取storageMark
	 */
	public String getStorageMark() {
		return storageMark;
	}

	/**
	 * 设置storageMark
	 * @param storageMark
	 */
	public void setStorageMark(String storageMark) {
		this.storageMark = storageMark;
	}

	/**
	 * 获取routeArgs
	 */
	public Object[] getRouteArgs() {
		return routeArgs;
	}

	/**
	 * 设置routeArgs
	 * @param routeArgs
	 */
	public void setRouteArgs(Object[] routeArgs) {
		this.routeArgs = routeArgs;
	}
	
	/**
	 * 获取uploadUrl
	 */
	public String getUploadUrl() {
		return uploadUrl;
	}

	/**
	 * 设置uploadUrl
	 * @param uploadUrl
	 */
	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getClientRootUrl() {
		return clientRootUrl;
	}

	public void setClientRootUrl(String clientRootUrl) {
		this.clientRootUrl = clientRootUrl;
	}

	public String getServerRootUrl() {
		return serverRootUrl;
	}

	public void setServerRootUrl(String serverRootUrl) {
		this.serverRootUrl = serverRootUrl;
	}
	
}
