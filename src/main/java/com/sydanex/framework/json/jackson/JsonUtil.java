/*
 * Static helpers that convert between objects and JSON text through one shared CustomObjectMapper,
 * so they all get its lenient parsing and default date pattern. Parse and write errors reach the
 * caller as exceptions.
 */
package com.sydanex.framework.json.jackson;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.sydanex.framework.core.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json格式转换工具
 */

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JsonUtil {

	/**json工具类*/
	private static CustomObjectMapper mapper = new CustomObjectMapper();

	/**
	 *将object对象转化成json字符窜
	 * @param obj
	 * @return
	 */
	public static String getJsonString(Object obj) throws Exception {
		return mapper.writeValueAsString(obj);
	}

	/**
	 *将object对象转化成json字符窜 
	 * @param obj
	 * @param dateFormat
	 * @return
	 */
	public static String getJsonString(Object obj, String dateFormat) throws Exception {
		// A fresh mapper keeps the custom date pattern from changing the shared one used by the
		// other helpers.
		CustomObjectMapper objectMapper = new CustomObjectMapper();
		objectMapper.setDateFormat(new SimpleDateFormat(dateFormat));
		return objectMapper.writeValueAsString(obj);
	}

	/**
	 *将json转换为单个对象 
	 * @param jsonStr
	 * @param clazz
	 * @return
	 */
	public static <T> T getObjectFromJsonString(String jsonStr, Class<T> clazz) throws Exception {
		return mapper.readValue(jsonStr, clazz);
	}
	

	/**
	 *将json转换为对象队列
	 * @param jsonStr
	 * @param clazz
	 * @return
	 */
	public static <T> List<T> getListFromJsonString(String jsonStr, Class<T> clazz) throws Exception {
		// Building ArrayList<clazz> makes each element bind to clazz; reading into a plain List
		// would give maps instead.
		JavaType javaType = mapper.getTypeFactory().constructParametricType(ArrayList.class, clazz);
		return mapper.readValue(jsonStr, javaType);
	}
	
	/**
	 * 获取json对象
	 * @param json
	 * @return
	 */
	public static JsonNode getJsonObject(String json) throws Exception {
		return mapper.readTree(json);
	}

	/**
	 * json字符串转换到map结构
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, Object> jsonStringToMap(String jsonStr) throws Exception {
		Map<String, Object> result = new HashMap<>(0);
		// Input that StringUtils.isEmpty accepts returns an empty HashMap without parsing.
		if(StringUtils.isEmpty(jsonStr)) return result;
		// JSON that is not an object, such as an array, makes Jackson throw rather than return a
		// map.
		result = (Map<String, Object>) mapper.readValue(jsonStr, Map.class);
		return result;
	}
}
