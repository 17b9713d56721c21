/*
 * Client resource whose extra data is a String-keyed map that always exists. The map is created on
 * first read, replaced by an empty map when set to null, and filled by the add methods.
 */
package com.sydanex.framework.security.oauth.resource;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DefaultClientOauthResource extends AbstractClientOauthResource {

	private static final long serialVersionUID = 1L;


	private Map<String, Object> additionalInfo;

	@Override
	public Map<String, Object> getAdditionalInfo() {
		// Lazy creation guarantees callers a non-null map to read or mutate.
		if(additionalInfo == null) {
			additionalInfo = new HashMap<>(0);
		}
		return additionalInfo;
	}


	public void setAdditionalInfo(Map<String, Object> additionalInfo) {
		this.additionalInfo = additionalInfo;
		if(this.additionalInfo == null) {
			this.additionalInfo = new HashMap<>(0);
		}
	}


	/**
	 * A null map is ignored. Otherwise all entries are merged, and keys already present are
	 * overwritten.
	 */
	public void addAdditionalProps(Map<String, Object> propsMap) {
		if(propsMap != null) {
			this.getAdditionalInfo().putAll(propsMap);
		}
	}


	/**
	 * Entries with an empty name are silently skipped, while a null value is stored as is.
	 */
	public void addAdditionalProp(String propName, Object value) {
		if(StringUtils.isNotEmpty(propName)) {
			this.getAdditionalInfo().put(propName, value);
		}
	}

	public Object getAdditionalInfo(String infoFieldName) {
		if(StringUtils.isNotEmpty(infoFieldName)) {
			return this.getAdditionalInfo().get(infoFieldName);
		}
		return null;
	}

}
