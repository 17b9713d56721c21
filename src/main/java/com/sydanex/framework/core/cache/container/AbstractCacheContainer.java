/*
 * Base for cache containers that supplies key encoding and the multi-key operations, while put,
 * getValue, remove and clear come from subclasses. encode turns a key into a string, prefixing
 * "matcher::" when a matcher is given and serializing non-string keys through
 * JacksonSerializerUtil; decode reverses this. The multi-key methods loop over the single-key
 * methods, so each entry is a separate call. Setting a non-empty name also registers the concrete
 * subclass with ContainerTypeManager under that name.
 */
package com.sydanex.framework.core.cache.container;

import com.sydanex.framework.core.cache.key.ContainerKeyProcessor;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.serializer.jackson.JacksonSerializerUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCacheContainer implements CacheContainer,ContainerKeyProcessor{
	
	private String name = "";
	
	private String connMark = "";
	
	private Map<String,String> extraParams;
	
	public AbstractCacheContainer(){
		
	}
	
	public AbstractCacheContainer(String cacheName,String connMark){
		setName(cacheName);
		setConnMark(connMark);
	}
	
	public String getName() {
		return name;
	}
	
	public String getConnMark(){
		return connMark;
	}

	public void setName(String name) {
		this.name = name;
		// Registration runs on every non-empty set, so the last container class given a name is
		// the one ContainerTypeManager holds for it.
		if(StringUtils.isNotEmpty(name)){
			ContainerTypeManager.getInstance().registContainerTypeByMark(name, this.getClass());
		}
	}

	public void setConnMark(String connMark) {
		this.connMark = connMark;
	}
	
	public Map<String, String> getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(Map<String, String> extraParams) {
		this.extraParams = extraParams;
	}
	
	public Object encode(String matcher, Object key) {
		if(key == null){
			throw new ProgramException("key不能为null");
		}
		String keyString = "";
		if(StringUtils.isNotEmpty(matcher)){
			// Example: matcher "user" and key "id1" give "user::id1"; a String key is used as is,
			// even when its text looks like JSON.
			keyString = matcher + "::" + (key instanceof String?key.toString():JacksonSerializerUtil.serialize2Utf8String(key));
		}else{
			keyString = key instanceof String?key.toString():JacksonSerializerUtil.serialize2Utf8String(key);
		}
		return keyString;
	}

	/**
	 * Reverses encode: strips a leading "matcher::" and tries to read the rest as JSON, falling back
	 * to the raw string when parsing fails, yields null or gives a key that encode writes otherwise
	 * (the string key "5" stays a string).
	 */
	public Object decode(String matcher, Object key) {
		if(key == null){
			throw new ProgramException("key不能为null");
		}
		Object result = null;
		if(key instanceof String){
			if(StringUtils.isEmpty((String)key)){
				return null;
			}
			String tempKey = (String)key;
			// Only a prefix for this exact matcher is stripped; a key written under another
			// matcher keeps its whole text.
			if(StringUtils.isNotEmpty(matcher) && tempKey.startsWith(matcher + "::")){
				tempKey = tempKey.substring(matcher.length() + 2);
			}
			if(StringUtils.isEmpty(tempKey)){
				return null;
			}
			try{
				result = JacksonSerializerUtil.deserializeFromUtf8String(tempKey);
			}catch(Exception e){
				//不处理
			}
			// The parsed value must re-encode without a matcher to exactly tempKey, so any
			// difference between the stored text and the serializer's own output makes the raw
			// string win.
			if(result == null || !tempKey.equals(encode(null, result))){
				result = tempKey;
			}
		}else{
			result = key;
		}
		return result;
	}

	public void putMulti(Map<? extends Object, ? extends Object> multiKeyValueMap) {
		if(multiKeyValueMap == null || multiKeyValueMap.size() == 0){
			return;
		}
		for(Map.Entry<? extends Object, ? extends Object> entry :multiKeyValueMap.entrySet()){
			put(entry.getKey(),entry.getValue());
		}
	}

	public void putMulti(Map<? extends Object, ? extends Object> multiKeyValueMap,long expireTime) {
		if(multiKeyValueMap == null || multiKeyValueMap.size() == 0){
			return;
		}
		for(Map.Entry<? extends Object, ? extends Object> entry :multiKeyValueMap.entrySet()){
			put(entry.getKey(),entry.getValue(),expireTime);
		}
	}
	
	public Map<Object, Object> getValueMulti(Object... keys) {
		if(keys == null || keys.length == 0){
			// No keys yields null, not an empty map, so callers must check for null.
			return null;
		}
		Map<Object,Object> result = new HashMap<Object,Object>(0);
		for(Object key : keys){
			// A key absent from the cache still gets an entry holding getValue's result, and
			// duplicate keys collapse into one entry.
			result.put(key, getValue(key));
		}
		return result;
	}
	
	public void removeMulti(Object... keys) {
		if(keys == null || keys.length == 0){
			return;
		}
		for(Object key : keys){
			remove(key);
		}
	}

}
