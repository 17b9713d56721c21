/*
 * Framework token built from a third-party OAuth JSON response. setSource parses the JSON into
 * sourceMap. The getters then read fields from that map lazily: access and refresh tokens, expiry,
 * scope, audience and authorities. The first three are stored in the parent token on first access.
 * Extra info comes from nested "__additionalInfo" JSON and "__clientAdditionalInfo" maps.
 * getClientOauthResource decodes each authority into a resource and returns the first whose URI
 * pattern matches a requested URI.
 */
package com.sydanex.framework.security.oauth.token;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.security.oauth.resource.ClientOauthResource;
import com.sydanex.framework.security.oauth.resource.DefaultClientOauthResource;
import com.sydanex.framework.security.token.AbstractFrameworkToken;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.PatternMatchUtils;

public class ThirdPartyOauthToken extends AbstractFrameworkToken {

	private static final long serialVersionUID = 1L;

	public static final String OAUTH_TOKEN_TYPE_APPLICATION = "oauth-token-application";
	public static final String OAUTH_TOKEN_TYPE_USER_LOGIN_ID = "oauth-token-user-login-id";
	public static final String OAUTH_TOKEN_TYPE_USER_LOGIN_ID_CARD = "oauth-token-user-login-id_card";
	public static final String OAUTH_TOKEN_TYPE_USER_LOGIN_LOGIN_ID = "oauth-token-user-login-login_id";


	private String source = "";
	/**
	 * Starts empty so lookups work before any source is set. An empty source keeps the current
	 * map.
	 */
	private Map<String, Object> sourceMap = new HashMap<>(0);

	/**
	 * Built once from sourceMap's "__additionalInfo" JSON string and then reused on later calls.
	 */
	private Map<String, Object> additionalInfo = null;

	public ThirdPartyOauthToken() {

	}

	public ThirdPartyOauthToken(String tokenSourceJson) {
		setSource(tokenSourceJson);
	}

	@Override
	public String getType() {
		return TOKEN_TYPE_THIRD_PARTY_OAUTH;
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		if(additionalInfo != null) {
			return additionalInfo;
		}

		// The value must be a String holding JSON. A parse failure becomes a ProgramException, and
		// a missing value yields an empty map.
		String additionalInfoJson = (String) this.sourceMap.get("__additionalInfo");
		if(StringUtils.isNotEmpty(additionalInfoJson)) {
			try {
				additionalInfo = JsonUtil.jsonStringToMap(additionalInfoJson);
			} catch (Exception e) {
				throw new ProgramException("解析附属信息json失败！", e);
			}
		}
		if(additionalInfo == null) {
			additionalInfo = new HashMap<>(0);
		}
		return additionalInfo;
	}

	public Object getAdditionalInfo(String infoFieldName) {
		if(StringUtils.isNotEmpty(infoFieldName)) {
			return this.getAdditionalInfo().get(infoFieldName);
		}
		return null;
	}


	public Map<String, Object> getClientAdditionalInfo() {
		// Returns a fresh empty map when the entry is absent, so entries put into that result are
		// not kept.
		Map<String, Object> clientAdditionalInfoMap = (Map<String, Object>) this.sourceMap.get("__clientAdditionalInfo");
		if(clientAdditionalInfoMap == null) {
			clientAdditionalInfoMap = new HashMap<>(0);
		}
		return clientAdditionalInfoMap;
	}

	public Object getClientAdditionalInfo(String infoFieldName) {
		if(StringUtils.isNotEmpty(infoFieldName)) {
			return this.getClientAdditionalInfo().get(infoFieldName);
		}
		return null;
	}


	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		this.source = source;
		parseSource();
	}

	public Map<String, Object> getSourceMap() {
		return sourceMap;
	}


	/**
	 * Called by setSource. Invalid JSON raises ProgramException, and a null parse result is
	 * replaced by an empty map.
	 */
	private void parseSource() {
		if(StringUtils.isEmpty(this.source)) {
			return;
		}
		try {
			this.sourceMap = JsonUtil.jsonStringToMap(this.source);
			if(this.sourceMap == null) {
				this.sourceMap =new HashMap<>(0);
			}
		} catch (Exception e) {
			throw new ProgramException("解析令牌json失败！", e);
		}

	}

	public Object getAuthorizeInfo(String infoFieldName) {
		if(StringUtils.isNotEmpty(infoFieldName)) {
			return this.sourceMap.get(infoFieldName);
		}
		return null;
	}


	public String getClientId() {
		return (String) this.getAuthorizeInfo("client_id");
	}


	/**
	 * A String is split on spaces, and if that gives fewer than two parts it is split on commas.
	 * For example, "read write" and "read,write" both give [read, write], and "read" gives [read].
	 * A Collection or String[] is converted directly. Any other type gives an empty array.
	 */
	public String[] getScope() {
		String[] result = new String[0];
		Object scopeObj = this.getAuthorizeInfo("scope");
		if(scopeObj == null) {
			return result;
		}
		if(scopeObj instanceof String) {
			result =  ((String)scopeObj).split(" ");
			if(result.length <2) {
				result =  ((String)scopeObj).split(",");
			}
		}else if(scopeObj instanceof Collection<?>) {
			result = ((Collection<String>)scopeObj).toArray(new String[0]);
		}else if(scopeObj instanceof String[]) {
			result = (String[])scopeObj;
		}
		return result;
	}

	/**
	 * Parses "aud" with the same rules as getScope.
	 */
	public String[] getAud() {
		String[] result = new String[0];
		Object audObj = this.getAuthorizeInfo("aud");
		if(audObj == null) {
			return result;
		}
		if(audObj instanceof String) {
			result =  ((String)audObj).split(" ");
			if(result.length <2) {
				result =  ((String)audObj).split(",");
			}
		}else if(audObj instanceof Collection<?>) {
			result = ((Collection<String>)audObj).toArray(new String[0]);
		}else if(audObj instanceof String[]) {
			result = (String[])audObj;
		}
		return result;
	}

	/**
	 * Parses "authorities" with the same rules as getScope. getClientOauthResource relies on this
	 * parsing.
	 */
	public String[] getAuthorities() {
		String[] result = new String[0];
		Object authoritiesObj = this.getAuthorizeInfo("authorities");
		if(authoritiesObj == null) {
			return result;
		}
		if(authoritiesObj instanceof String) {
			result =  ((String)authoritiesObj).split(" ");
			if(result.length <2) {
				result =  ((String)authoritiesObj).split(",");
			}
		}else if(authoritiesObj instanceof Collection<?>) {
			result = ((Collection<String>)authoritiesObj).toArray(new String[0]);
		}else if(authoritiesObj instanceof String[]) {
			result = (String[])authoritiesObj;
		}
		return result;
	}


	@Override
	public Long getExpires() {
		// The expiry is derived only when the parent has none. The result is stored there, so
		// later calls return the same value.
		if(super.getExpires() == null ) {

			Long exp = null;
			Integer expInt = (Integer)this.getAuthorizeInfo("exp");
			if(expInt == null ) {
				Integer expIn = (Integer)this.getAuthorizeInfo("expires_in");
				if(expIn != null ) {
					// "expires_in" is relative: 3600 gives now plus 3600000 ms, fixed at the time
					// of the first call.
					exp = new Date().getTime()+expIn*1000l;
				}
			}else {
				// "exp" is read as seconds since the epoch and scaled to milliseconds. For
				// example, 1000 becomes 1000000. It takes precedence over "expires_in".
				exp =expInt.longValue()*1000l;
			}

			if(exp != null ) {
				super.setExpires(exp);
			}
		}

		return super.getExpires();
	}

	@Override
	public String getAccessToken() {
		// Falls back to the "access_token" field only while the parent holds no value.
		if(StringUtils.isEmpty(super.getAccessToken())) {
			super.setAccessToken((String)this.getAuthorizeInfo("access_token"));
		}

		return super.getAccessToken();
	}

	@Override
	public String getRefreshToken() {
		// Falls back to the "refresh_token" field only while the parent holds no value.
		if(StringUtils.isEmpty(super.getRefreshToken()) ) {
			super.setRefreshToken((String)this.getAuthorizeInfo("refresh_token"));
		}
		return super.getRefreshToken();
	}

	public ClientOauthResource getClientOauthResource(String resourceUri) {
		return getClientOauthResource(resourceUri, DefaultClientOauthResource.class);
	}


	/**
	 * Returns null for an empty URI or when there are no authorities. Otherwise it returns the
	 * first authority whose decoded resource has a URI pattern matching resourceUri.
	 */
	public <T extends ClientOauthResource> T getClientOauthResource(String resourceUri, Class<T> clz) {
		T resource = null;
		if(StringUtils.isEmpty(resourceUri) ) {
			return resource;
		}
		String[] authorities  = this.getAuthorities();
		if(authorities.length == 0) {
			return resource;
		}

		for(String authority : authorities) {
			// the encoded resource json follows the last ':' of the authority
			String resourceEncodeString = authority.substring(authority.lastIndexOf(":") + 1);
			String resourceJson = StringUtils.decode2String(resourceEncodeString);

			T decodedResource = null;
			try {
				decodedResource = JsonUtil.getObjectFromJsonString(resourceJson, clz);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(decodedResource != null && StringUtils.isNotEmpty(decodedResource.getUri()) && PatternMatchUtils.simpleMatch(decodedResource.getUri(), resourceUri)) {
				resource = decodedResource;
				break;
			}
		}

		return resource;
	}

}
