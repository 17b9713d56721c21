/*
 * Supplies the four string properties that ClientOauthResource implementations share, with setters
 * that store values unchecked. A uri containing * is stored exactly as written, and any interface
 * methods not implemented here are left to concrete subclasses.
 */
package com.sydanex.framework.security.oauth.resource;

/**
 * 授权资源的基类：id、类型、uri（可带*通配符）和范围，附加数据由子类提供
 */
public abstract class AbstractClientOauthResource implements ClientOauthResource {

	private static final long serialVersionUID = 1L;

	private String id;

	private String type;

	private String uri;

	private String scope;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
