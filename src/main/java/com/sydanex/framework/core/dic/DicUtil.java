/*
 * Turns dictionary item codes into display names. The string overloads split a comma-separated
 * code list, translate each code through doTranslate and join the results. The list overloads do
 * the same for chosen properties of every bean or map in a list and write each result under the
 * property name plus Name. doTranslate checks a cache keyed by dictionary mark and code, then asks
 * the DicManager from DicManagerFactory and caches any non-empty name; a code with no item comes
 * back unchanged.
 */
package com.sydanex.framework.core.dic;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.cache.CacheUtil;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典转义工具类
 */
public class DicUtil {

	/**
	 * 默认的字典缓存名
	 */
	private static String DEFAULT_DIC_CACHE_NAME = "cache-dic";
	
	/**
	 * 字典缓存名的配置项
	 */
	private static String DIC_CACHE_NAME_VAR_NAME = "sys.dic.cache";
	
	/**
	 * 对给定字典类id（多个使用","隔开）进行转义
	 * @param dicName		字典类标志，如："user_type"
	 * @param code			要转义的字典内容编码。如填入多个值，字典ID之间使用","进行分隔
	 */
	public static String translate(String dicName, String code) {
		return translate(dicName, code, null);
	}
	
	/**
	 * 根据指定的字典和字典内容编码（如果是多个编码，使用","隔开）获取对应字典内容信息
	 * @param dicName			字典标志
	 * @param code				字典项编码,如果是多个编码，使用","隔开
	 * @param resultSplit		字典项转义结果分隔符
	 * @return 转义结果，多个结果之间使用分隔符连接
	 */
	public static String translate(String dicName, String code, String resultSplit) {
		// Null or blank input gives an empty string, not null.
		if (StringUtils.isNullBlank(code)) return "";
		// Codes are not trimmed, so "1, 2" looks up " 2"; input of only commas splits into no
		// codes and returns an empty string.
		String[] codes = code.split(",");
		String out = "";
		String outSplit = ",";
		if (StringUtils.isNotEmpty(resultSplit)) {
			outSplit = resultSplit;
		}
		for (String c : codes) {
			out = out + doTranslate(dicName, c) + outSplit;
		}
		if (out.length() > 0) {
			// Each code appends the separator, so the trailing one is cut: codes "1,2" translated
			// to A and B build "A,B," and return "A,B".
			out = out.substring(0, out.lastIndexOf(outSplit));
		}
		return out;
	}
	
	/**
	 * 对集合中对象的字典属性进行转义
	 * @param list				要转义的集合
	 * @param protyMapper		要转义的属性集合  key为属性名，value为字典标志
	 * @return 转义后的Map集合，转义结果放在"属性名+Name"中
	 */
	public static <T> List<Map<String, Object>> translate(List<T> list,
			Map<String, String> protyMapper) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(0);
		if ((list == null) || (list.size() == 0))
			return result;
		if (protyMapper == null) {
			return result;
		}
		boolean isMap = false;
		// Only the first element is checked; a list that mixes maps and beans fails on the cast,
		// and the failure is thrown to the caller.
		if (list.get(0) instanceof Map) {
			isMap = true;
		}
		try {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				Map<String, Object> objMap = null;
				if (isMap) {
					objMap = (Map<String, Object>) obj;
				} else {
					// Beans are copied into a property map through PropertyUtil, while maps are
					// used directly, so the caller's own maps receive the new Name entries.
					objMap = PropertyUtil.getObjectProps(obj.getClass(), obj);
				}
				for (Map.Entry<String, String> entry : protyMapper.entrySet()) {
					String val = "";
					String protyName = entry.getKey();
					// A missing or null property still gets an empty Name entry; other values are
					// turned into strings and may hold several comma-separated codes.
					Object valObj = objMap.get(protyName);
					if (valObj != null) {
						String value = String.valueOf(valObj);
						val = translate(
								protyMapper.get(protyName),
								value);
					}
					objMap.put(protyName + "Name", val);
				}
				result.add(objMap);
			}
		} catch (Exception e) {
			// Reflection errors and bad casts are rethrown wrapped in ProgramException.
			throw new ProgramException(e);
		}
		return result;
	}
	
	/**
	 * 对集合中对象的字典属性进行转义
	 * @param list			要转义的集合
	 * @param dicNames		字典标志集合
	 * @param dicFields		与字典标志一一对应的属性名集合
	 * @return 转义后的Map集合，转义结果放在"属性名+Name"中
	 */
	public static <T> List<Map<String, Object>> translate(List<T> list,
			String[] dicNames, String[] dicFields) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(0);
		if ((list == null) || (list.size() == 0))
			return result;
		if (dicNames == null || dicNames.length == 0) {
			return result;
		}
		if (dicFields == null || dicFields.length == 0) {
			return result;
		}
		// Arrays of different lengths return an empty list rather than raising an error.
		if (dicFields.length != dicNames.length) {
			return result;
		}
		Map<String, String> protyMapper = new HashMap<String, String>(0);
		// Pairs dicFields[j] with dicNames[j]; if a field name repeats, only its last dictionary
		// mark is kept.
		for (int j = 0; j < dicNames.length; j++) {
			protyMapper.put(dicFields[j], dicNames[j]);
		}
		return translate(list, protyMapper);
	}
	
	/**
	 * 转义单个字典项编码，优先使用缓存
	 */
	private static String doTranslate(String dicMark, String code) {
		String result = code;
		if (StringUtils.isEmpty(dicMark) || StringUtils.isEmpty(code)) {
			return result;
		}
		String cacheName = getDicCacheName();
		//尝试在缓存中查找 字典转义缓存
		String cacheValue = (String)CacheUtil.getValue(cacheName, dicMark + "_" + code);
		//缓存命中 则直接使用缓存数据
		if (StringUtils.isNotEmpty(cacheValue)) {
			result = cacheValue;
		} else {
			// Needs DicManagerFactory.init to have run, because getDicManager returns null before
			// that.
			DicCodeObj codeObj = DicManagerFactory.getDicManager().getDicCodeObj(dicMark, code);
			if (codeObj == null) return result;
			result = codeObj.getName();
			//转义结果写入缓存
			if (StringUtils.isNotEmpty(result)){
				// Only non-empty names are cached. An item whose name is null or empty returns
				// that name instead of the code and is fetched from the manager again on each
				// call.
				CacheUtil.put(cacheName, dicMark + "_" + code, result);
			}
		}
		return result;
	}
	
	/**
	 * 获取字典缓存名称
	 */
	private static String getDicCacheName() {
		String cacheName = PropertiesManager.getProp(DIC_CACHE_NAME_VAR_NAME);
		if (StringUtils.isEmpty(cacheName))
			cacheName = DEFAULT_DIC_CACHE_NAME;
		return cacheName;
	}
}
