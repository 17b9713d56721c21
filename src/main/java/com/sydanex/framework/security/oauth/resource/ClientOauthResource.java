/*
 * Serializable description of a client resource: id, type, URI, scope and extra data.
 */
package com.sydanex.framework.security.oauth.resource;

import java.io.Serializable;

public interface ClientOauthResource extends Serializable {

	public String getId();

	public String getType();

	public String getUri();

	public String getScope();

	Object getAdditionalInfo();
}
