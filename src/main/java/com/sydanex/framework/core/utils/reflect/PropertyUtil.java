/*
 * Reflection helpers that treat a field as a readable property when it is public or has a public
 * no-argument "get" method named after it with the first letter capitalised. getClassProps and
 * getObjectProps collect these properties for one class level. The other readers combine them with
 * hasParentClass and getRootParentClass to choose which levels of the superclass chain count, and
 * they stop before Object. Writes look up the field with getField and then either set the public
 * field or call a "set" method found by getMethod with the field's declared type. Copying,
 * map-to-object conversion and deep cloning are built on these reads and writes. All methods are
 * static and share no state.
 */
package com.sydanex.framework.core.utils.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class PropertyUtil {

	
	/**
	 * 功能说明:取得类的本身的属性（class类型）
	 * 返回:属性类型信息
	 * 参数声明:@param clz
	 * 参数声明:@return
	 */
	public static Map<String, String> getClassProps(Class<?> clz) {
		// Values are Class.getName() type names, such as "int" or "java.lang.String". The
		// LinkedHashMap keeps the order in which getDeclaredFields returned the fields.
		Map<String, String> map = new LinkedHashMap<String, String>(0);

		if (clz == null) {
			return map;
		}

		Field[] fields = clz.getDeclaredFields();
		if (fields.length == 0) {
			return map;
		}

		// Only fields declared on clz itself are visited, static ones included. Because the getter
		// is looked up with getMethod, an inherited public getter also makes a private field
		// count. Only "get" names are tried, so a private field "name" counts only if a public
		// getName() exists.
		for (Field field : fields) {
			/* 判断属性是否为public级别的，如果不是判断get方法是否存在 */
			if (Modifier.isPublic(field.getModifiers())) {
				map.put(field.getName(), field.getType().getName());
			} else {
				/* 获取字段名称 */
				String fieldName = field.getName();
				/* 构建函数 */
				String methodName = "get"
						+ fieldName.substring(0, 1).toUpperCase()
						+ fieldName.substring(1, fieldName.length());
				Method method = null;
				try {
					method = clz.getMethod(methodName);
				} catch (NoSuchMethodException e) {
					continue;
				}
				if (method != null) {
					map.put(fieldName, field.getType().getName());
				}
			}

		}

		return map;
	}
	
	/**
	 * 功能说明: Class 是否存在父类
	 * 参数声明:@param clz
	 * 参数声明:@return
	 */
	public static boolean hasParentClass(Class<?> clz){
		// Returns false for Object, interfaces and primitives, whose superclass is null. It also
		// returns false for classes that extend Object directly, which are the "root" classes for
		// the other methods.
		Class<?> parent = clz.getSuperclass();
		if (parent == null || Object.class.equals(parent)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 功能说明: 获取根类
	 * 参数声明:@param clz
	 * 参数声明:@return
	 */
	public static Class<?>  getRootParentClass(Class<?> clz) {
		
		// Walks up the chain until it reaches the class directly under Object. For C extends B
		// extends A, the result is A; a class directly under Object returns itself.
		Class<?> result = clz;
		
		if(hasParentClass(clz)){
			result = getRootParentClass(clz.getSuperclass());
		}
		
		return result;
	}

	/**
	 * 功能说明:取得类的本身的属性以及父类的属性名称和类型的全部信息（class类型）
	 * 参数声明:@param clz
	 * 参数声明:@return
	 */
	public static Map<String, String> getClassAllProps(Class<?> clz) {

		// Parent entries are added after the class's own entries. When two levels declare the same
		// name, the ancestor's type overwrites the descendant's. The HashMap does not keep field
		// order.
		Map<String, String> result = new HashMap<String, String>(0);

		if (clz == null) {
			return result;
		}

		result.putAll(getClassProps(clz));

		Class<?> parent = null;
		if (hasParentClass(clz)) {
			parent = clz.getSuperclass();
			result.putAll(getClassAllProps(parent));
		}

		return result;
	}

	
	/**
	 * 功能说明: 获取当前类及其父类所有属性，但是不包括根类
	 * 参数声明:@param clz
	 * 参数声明:@return
	 */
	public static Map<String, String> getClassPropsExdRoot(Class<?> clz) {

		// For C extends B extends A, this returns the properties of C and B but not A. Recursion
		// stops when the parent is a root class. A root class passed in directly gives an empty
		// map.
		Map<String, String> result = new HashMap<String, String>(0);

		if (clz == null) {
			return result;
		}
		
		/* 判断是否存在父类，如果不存在，返回为空，不往下执行*/
		if(!hasParentClass(clz)){
			return result;
		}
		
		result.putAll(getClassProps(clz));
		
		Class<?> parent = clz.getSuperclass();
		if (hasParentClass(parent)) {
			result.putAll(getClassPropsExdRoot(parent));
		}

		return result;
	}


	/**
	 * 判断类中是否存在指定方法
	 *
	 * @param clz
	 *            类
	 * @param method
	 *            方法名称
	 * @return 方法是否存在
	 */
	public static boolean hasMethod(Class<?> clz, String method,
			Class<?>... parameterTypes) {
		// Class.getMethod already finds inherited public methods. On failure, the search is
		// retried on each superclass until a root class is reached, and then false is returned.
		// Parameter types must match exactly.
		if ((method == null) || (method.length() == 0))
			return false;
		try {
			clz.getMethod(method, parameterTypes);
			return true;
		} catch (NoSuchMethodException ex) {
			if (hasParentClass(clz) == false) {
				return false;
			}
		}

		return hasMethod(clz.getSuperclass(), method, parameterTypes);
	}

	/**
	 * 功能说明:获取方法
	 * 参数声明:@param clz
	 * 参数声明:@param method
	 * 参数声明:@param parameterTypes
	 * 参数声明:@return
	 */
	public static Method getMethod(Class<?> clz, String method,
			Class<?>... parameterTypes) {
		// Same search as hasMethod, but it returns the Method found, or null instead of throwing
		// NoSuchMethodException.
		Method result = null;
		if ((method == null) || (method.length() == 0))
			return result;
		try {
			result = clz.getMethod(method, parameterTypes);
			return result;
		} catch (NoSuchMethodException ex) {
			if (hasParentClass(clz) == false) {
				return null;
			}
		}

		return getMethod(clz.getSuperclass(), method, parameterTypes);
	}

	/**
	 * 判断类中或其父类是否存在指定属性
	 *
	 * @param clz
	 *            类
	 * @param fieldName
	 *            属性名称
	 * @return 属性是否存在
	 */
	public static boolean hasField(Class<?> clz, String fieldName) {
		// A field declared at this level counts when it is public or has a public getter.
		// Otherwise, or when the field is absent here, the same name is looked up in the
		// superclass. The answer is false once a root class is reached, so fields of Object are
		// never examined.
		if ((fieldName == null) || (fieldName.length() == 0))
			return false;

		try {
			/* 获取指定的属性 */
			Field sField = clz.getDeclaredField(fieldName);

			/* 判断属性是属public级别，如果不是判断方法是否存在 */
			if (Modifier.isPublic(sField.getModifiers())) {
				return true;
			} else {
				/* 获取字段名称 */
				String sFieldName = sField.getName();
				/* 构建函数 */
				String sMethodName = "get"
						+ sFieldName.substring(0, 1).toUpperCase()
						+ sFieldName.substring(1, sFieldName.length());

				try {
					clz.getMethod(sMethodName);
					return true;
				} catch (NoSuchMethodException ex) {
					if (hasParentClass(clz) == false) {
						return false;
					}
				}
			}

		} catch (NoSuchFieldException ex) {
			if (hasParentClass(clz) == false) {
				return false;
			}
		}

		return hasField(clz.getSuperclass(), fieldName);
	}

	/**
	 * 功能说明:获取属性信息
	 * 参数声明:@param clz
	 * 参数声明:@param fieldName
	 * 参数声明:@return
	 */
	public static Field getField(Class<?> clz, String fieldName) {
		// Follows the same rule and recursion as hasField, but returns the matching Field or null.
		Field result = null;
		if ((fieldName == null) || (fieldName.length() == 0))
			return result;

		Field sField = null;
		try {
			/* 获取指定的属性 */
			sField = clz.getDeclaredField(fieldName);

			/* 判断属性是属public级别，如果不是判断方法是否存在 */
			if (Modifier.isPublic(sField.getModifiers())) {
				return sField;
			} else {
				/* 获取字段名称 */
				String sFieldName = sField.getName();
				/* 构建函数 */
				String sMethodName = "get"
						+ sFieldName.substring(0, 1).toUpperCase()
						+ sFieldName.substring(1, sFieldName.length());

				try {
					clz.getMethod(sMethodName);
					return sField;
				} catch (NoSuchMethodException ex) {
					if (hasParentClass(clz) == false) {
						return null;
					}
				}
			}

		} catch (NoSuchFieldException ex) {
			if (hasParentClass(clz) == false) {
				return null;
			}
		}

		return getField(clz.getSuperclass(), fieldName);
	}

	/**
	 * 功能说明:获取指定对象的所有属性信息
	 * 参数声明:@param clz
	 * 参数声明:@param obj
	 * 参数声明:@return
	 * 参数声明:@throws Exception
	 */
	public static Map<String, Object> getObjectProps(Class<?> clz, Object obj)
			throws Exception {
		// clz chooses the level of the hierarchy to read, and obj must be an instance of it.
		// Public fields are read with Field.get, others through their getter. Exceptions from
		// either read propagate to the caller.
		Map<String, Object> properties = new HashMap<String, Object>(0);

		if (obj == null) {
			return properties;
		}

		Field[] fields = clz.getDeclaredFields();
		if (fields.length == 0) {
			return properties;
		}

		for (Field field : fields) {
			/* 判断属性是否为public级别的，如果不是判断get方法是否存在 */
			if (Modifier.isPublic(field.getModifiers())) {
				properties.put(field.getName(), field.get(obj));
			} else {
				/* 获取字段名称 */
				String fieldName = field.getName();
				/* 构建函数 */
				String methodName = "get"
						+ fieldName.substring(0, 1).toUpperCase()
						+ fieldName.substring(1, fieldName.length());

				Method method = null;
				try {
					method = clz.getMethod(methodName);
				} catch (NoSuchMethodException e) {
					continue;
				}
				if (method != null) {
					properties.put(fieldName, method.invoke(obj));
				}
			}

		}

		// Superclass values are added only for names not already present. When both C and B
		// declare "id", C's value is kept; getClassAllProps resolves such clashes the other way.
		if (hasParentClass(clz)) {
			Map<String, Object> parent = getObjectProps(clz.getSuperclass(),
					obj);
			if (parent != null) {
				for (String key : parent.keySet()) {
					if (properties.containsKey(key)) {
						continue;
					}
					properties.put(key, parent.get(key));
				}
			}
		}

		return properties;
	}

	
	/**
	 * 功能说明: 获取指定对象从根类开始的所有类属性，但是不包括根类
	 * 参数声明:@param obj
	 * 参数声明:@return
	 * 参数声明:@throws Exception
	 */
	public static Map<String, Object> getObjectPropsExdRoot(Object obj)
			throws Exception {
		// Keys come from getClassPropsExdRoot and values from the full object map, because both
		// use the same readability rule. The result is empty when the object's class extends
		// Object directly, and null when obj is null.
		if (obj == null) {
			return null;
		}
		Class<?> clz = obj.getClass();

		/* 获取全部的属性信息 */
		Map<String, String> allProps = getClassPropsExdRoot(clz);
		/* 获取对象的属性信息 */
		Map<String, Object> propMap = getObjectProps(clz, obj);
		if (propMap == null) {
			return null;
		}

		Map<String, Object> result = new HashMap<String, Object>(0);
		for (Entry<String, String> entry : allProps.entrySet()) {
			String propName = entry.getKey();
			result.put(propName, propMap.get(propName));
		}

		return result;
	}
	
	
	/**
	 * 功能说明: 获取对象根类属性
	 * 参数声明:@param obj
	 * 参数声明:@return
	 * 参数声明:@throws Exception
	 */
	public static Map<String, Object> getObjectRootProps(
			Object obj) throws Exception {
		if (obj == null) {
			return null;
		}

		// Keys are the root class's own properties, and values are read from the whole object. The
		// method returns null, not an empty map, when the root class has no readable properties.
		Class<?> root = getRootParentClass(obj.getClass());
		
		// 获取全部的属性信息
		Map<String, String> propInfo = getClassProps(root);
		if (propInfo.size() == 0) {
			return null;
		}

		// 获取对象的属性信息
		Map<String, Object> propMap = getObjectProps(obj.getClass(), obj);
		if (propMap == null) {
			return null;
		}

		Map<String, Object> result = new HashMap<String, Object>(0);
		for (Entry<String, String> entry : propInfo.entrySet()) {
			String propName = entry.getKey();
			Object value = propMap.get(propName);
			result.put(propName, value);
		}

		return result;
	}

	/**
	 * 功能说明:获取指定对戏里面的属性的属性值
	 * 参数声明:@param obj
	 * 参数声明:@param propName
	 * 参数声明:@return
	 * 参数声明:@throws Exception
	 */
	public static Object getObjectPropValue(Object obj, String propName)
			throws Exception {
		// Builds the full property map on each call and then looks up one name. A missing property
		// and a property whose value is null both give null.
		if (obj == null) {
			return null;
		}
		if (propName == null || propName.length() == 0) {
			return null;
		}
		Class<?> clz = obj.getClass();

		/* 获取对象的属性信息 */
		Map<String, Object> propMap = getObjectProps(clz, obj);
		if (propMap == null) {
			return null;
		}

		if (propMap.containsKey(propName)) {
			return propMap.get(propName);
		} else {
			return null;
		}

	}

	/**
	 * 功能说明:设置指定对象的属性值
	 * 参数声明:@param obj
	 * 参数声明:@param propName
	 * 参数声明:@param value
	 * 参数声明:@throws Exception
	 */
	public static void setObjectPropValue(Object obj, String propName,
			Object value) throws Exception {
		// A non-public field without a getter is not found by getField, so nothing is set. The
		// setter must take exactly the field's declared type; for int age, setAge(int) is found
		// but setAge(Integer) is not. When no setter exists, the call does nothing.
		if (obj == null) {
			return;
		}
		if (propName == null || propName.length() == 0) {
			return;
		}

		Class<?> clz = obj.getClass();

		/* 通过属性名称获取指定属性信息 */
		Field sField = getField(clz, propName);

		if (sField != null) {
			if (Modifier.isPublic(sField.getModifiers())) {
				sField.set(obj, value);
			} else {
				/* 如果类型为private的话，则回调指定set方法 */
				/* 字段名称的首字母大写 */
				String methodName = "set"
						+ propName.substring(0, 1).toUpperCase()
						+ propName.substring(1, propName.length());
				
				/* 设置方法 */
				Method method = getMethod(clz, methodName, sField.getType());
				if(method != null){
					method.invoke(obj, value);
				}
			}
		}
	}

	/***
	 * 功能说明:设置指定对象多个属性的属性值
	 * 参数声明:@param obj
	 * 参数声明:@param propsMap
	 * 参数声明:@throws Exception
	 */
	public static void setObjectProperties(Object obj,
			Map<String, Object> propsMap) throws Exception {
		// Entries are written in the map's iteration order. The first exception stops the loop,
		// and entries written before it stay applied.
		if (propsMap == null || obj == null) {
			return;
		}

		for (String propName : propsMap.keySet()) {
			setObjectPropValue(obj, propName, propsMap.get(propName));
		}
	}

	/***
	 * 功能说明:将对象属性中相匹配的值复制到目标对象中去
	 * 参数声明:@param source
	 * 参数声明:@param target
	 * 参数声明:@return
	 * 参数声明:@throws Exception
	 */
	public static Object copyObjectPropsValue(Object source, Object target)
			throws Exception {

		// Returns target unchanged for a null source and null for a null target. Names are matched
		// against getClassAllProps of the target. Values are passed by reference without any type
		// check, so a type mismatch surfaces as an exception from Field.set or Method.invoke.
		Object result = target;

		if (source == null) {
			return result;
		}

		if (target == null) {
			return null;
		}

		/* 获取对象的属性信息 */
		Map<String, Object> sourceProps = getObjectProps(source.getClass(),
				source);
		if (sourceProps.size() == 0) {
			return result;
		}

		Map<String, String> targetProps = getClassAllProps(target.getClass());
		if (targetProps.size() == 0) {
			return result;
		}

		for (Entry<String, Object> entry : sourceProps.entrySet()) {
			String propName = entry.getKey();
			if (targetProps.containsKey(propName)) {
				setObjectPropValue(result, propName, sourceProps.get(propName));
			}
		}

		return result;
	}

	/**
	 * 将 Map 对象通过第二参数将其转换为指定类型的对象，、
	 * @param map
	 * @param clz
	 * @return
	 * @throws Exception
	 */
	public static <T> T mapToObject(Map<String, Object> map,Class<T> clz) throws Exception {
		// A null or empty map gives null rather than an empty instance. clz needs a no-argument
		// constructor usable by Class.newInstance. Keys that match no property are ignored.
		if (map == null || map.size() == 0) {
			return null;
		}
		T obj = clz.newInstance();

		for (String propName : map.keySet()) {
			setObjectPropValue(obj, propName, map.get(propName));
		}

		return obj;
	}

	/**
	 * 功能说明: 克隆指定对象
	 * 参数声明:@param obj
	 * 参数声明:@return
	 * 参数声明:@throws Exception
	 */
	public static Object cloneObject(Object obj) throws Exception {

		/* 如果为基本数据类型或枚举直接返回 */
		if (isBasicDataType(obj) || obj instanceof Date || obj instanceof Enum) {
			// Null, strings, numbers, booleans, characters, dates and enums are returned as the
			// same reference rather than copied. Null reaches this branch because isBasicDataType
			// treats it as basic.
			return obj;
		}

		Object result = null;

		/* 判断为Map者Collection类型 */
		if (obj instanceof Map) {

			Map source = (Map) obj;
			// The copy is created from the source's own runtime class through its no-argument
			// constructor, so a Map type without one makes this throw. Keys are shared, and only
			// values are cloned.
			Map clone = (Map) source.getClass().newInstance();

			for (Object entryObj : source.entrySet()) {
				Entry entry = (Entry) entryObj;
				Object key = entry.getKey();
				Object value = cloneObject(source.get(key));
				clone.put(key, value);
			}
			result = clone;

		} else if (obj instanceof Collection) {

			Collection source = (Collection) obj;
			// Same approach as for maps: a new instance of the source's class is filled with
			// deep-cloned elements in iteration order.
			Collection clone = (Collection) source.getClass().newInstance();

			Iterator iter = source.iterator();
			while (iter.hasNext()) {
				Object value = cloneObject(iter.next());
				clone.add(value);
			}
			result = clone;

		} else if (obj.getClass().isArray()) {

			/* 数组按元素逐个克隆 */
			int length = Array.getLength(obj);
			// A new array of the same component type is created. Primitive arrays work because
			// Array.get boxes each element, the boxed value comes back unchanged from the
			// basic-type check, and Array.set unboxes it.
			Object clone = Array.newInstance(obj.getClass().getComponentType(), length);
			for (int i = 0; i < length; i++) {
				Array.set(clone, i, cloneObject(Array.get(obj, i)));
			}
			result = clone;

		} else {

			// Requires a no-argument constructor. Each readable property is deep-cloned and
			// written with setObjectPropValue. Properties that are neither public nor have a
			// setter keep the value left by the constructor.
			Object clone = obj.getClass().newInstance();
			/* 获取对象的属性信息 */
			Map<String, Object> props = getObjectProps(obj.getClass(), obj);
			if (props != null && props.size() > 0) {
				for (Entry<String, Object> entry : props.entrySet()) {
					String propName = entry.getKey();
					Object value = cloneObject(props.get(propName));
					setObjectPropValue(clone, propName, value);
				}
			}
			result = clone;

		}

		return result;
	}

	/**
	 * 功能说明: 是否为基本数据类型
	 * 参数声明:@param obj
	 * 参数声明:@return
	 * 参数声明:@throws Exception
	 */
	public static boolean isBasicDataType(Object obj) throws Exception {
		// Null counts as basic here, which lets cloneObject return null unchanged. Number covers
		// the primitive wrappers as well as other Number subclasses.
		if (obj == null) {
			return true;
		}

		if (obj instanceof String) {
			return true;
		} else if (obj instanceof Number) {
			return true;
		} else if (obj instanceof Boolean) {
			return true;
		} else if (obj instanceof Character) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 功能说明: 将源对象中与目标对象相同Key的值复制到目标对象
	 * 参数声明:@param source
	 * 参数声明:@param target
	 * 参数声明:@return
	 */
	@SuppressWarnings("unchecked")
	public static Object copyObjectKeyValue(Object source, Object target)
			throws Exception {
		// Source and target may each be a Map or an ordinary object. Only keys already present in
		// the target receive source values. For example, source {a:1,b:2} and target {b:0,c:3}
		// give {b:2,c:3}.
		Object result = target;

		if (source == null) {
			return result;
		}

		if (target == null) {
			return null;
		}

		Map<String, Object> sourceProps = null;
		if (source instanceof Map) {
			sourceProps = (Map<String, Object>) source;
		} else {
			/* 获取对象的属性信息 */
			sourceProps = PropertyUtil.getObjectProps(source.getClass(), source);
		}
		if (sourceProps.size() == 0) {
			return result;
		}

		Map<String, Object> targetProps = null;
		if (target instanceof Map) {
			targetProps = (Map<String, Object>) target;
		} else {
			/* 获取对象的属性信息 */
			targetProps = PropertyUtil.getObjectProps(target.getClass(), target);
		}
		if (targetProps.size() == 0) {
			return result;
		}
		

		for (Entry<String, Object> entry : sourceProps.entrySet()) {
			String key = entry.getKey();
			if (targetProps.containsKey(key)) {
				// For a Map target, this updates the target map itself. For an object target, it
				// updates a snapshot of the target's readable properties.
				targetProps.put(key, sourceProps.get(key));
			}
		}
		
		
		if(target instanceof Map){
			result = targetProps;
		} else{
			// Writes back every entry of the snapshot, so properties with no matching source key
			// are set again to their current values.
			PropertyUtil.setObjectProperties(result, targetProps);
		}
		

		return result;
	}
}
