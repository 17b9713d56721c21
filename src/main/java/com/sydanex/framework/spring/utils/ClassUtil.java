/*
 * Collects class names and resources from the classpath through Spring's pattern resolver, and
 * inspects methods by reflection. scanPackage turns package names into class-file patterns and
 * reads each class name from metadata, without loading the class. getClassMethod picks a public
 * method by its name and argument values. getMethodDetailInfo builds a readable signature from the
 * names that getParamerNames reads out of debug information. Scan errors are logged per file or
 * per pattern, and the scan goes on.
 */
package com.sydanex.framework.spring.utils;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

/**
 * 类工具类
 */
public class ClassUtil {
	/**
	 * 日志
	 */
	private static final Logger log = LoggerFactory.getLogger(ClassUtil.class);
	
	/**
	 * 扫描包路径信息，返回路径中指定类全限定名列表
	 * @param packagePaths 需要扫描的路径列表
	 * @return 包中的类全限定名列表，
	 * 有效路径的包下类列表
	 */
	public static List<String> scanPackage(String[] packagePaths) {
		// Null input gives this empty list, not null; a package that fails or matches nothing adds
		// no names.
		List<String> result = new ArrayList<String>(0);
		if (packagePaths == null) {
			return result;
		}
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		// One caching factory serves every package in the loop, so readers are reused by resource
		// for the whole call.
		MetadataReaderFactory factory = new CachingMetadataReaderFactory(resolver);
		final String ENTITY_CLASS_RESOURCE_PATTERN = "/**/*.class";
		for(String packagePath : packagePaths) {
			String pattern = ResourcePatternResolver.CLASSPATH_URL_PREFIX +
					ClassUtils.convertClassNameToResourcePath(packagePath) +
					ENTITY_CLASS_RESOURCE_PATTERN;
			log.info("开始扫描路径：{} ......", pattern);
			try {
				Resource[] resources = resolver.getResources(pattern);
				for(Resource resource : resources) {
					if (resource.isReadable()) {
						// A file that cannot be read as a class is logged and skipped, and the
						// rest of the package is still scanned. If the whole pattern fails, the
						// outer catch takes it and the loop moves on to the next package.
						try {
							MetadataReader reader = factory.getMetadataReader(resource);
							String className = reader.getClassMetadata().getClassName();
							result.add(className);
							log.info(className);
						} catch(Exception e) {
							log.error("文件{}读写异常：{}", resource.getFilename(), e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				log.error("扫描路径{}出现IO读写异常：{}", pattern, e.getMessage());
			}
			log.info("路径：{} 扫描结束......", pattern);
		}
		return result;
	}
	
	/**
	 * 获得类方法参数名称列表
	 * @param clz 需要获取方法名称的类
	 * @param methodName 需要获取方法名称的方法名
	 * @return 该方法的所有参数名称
	 */
	public static String[] getParamerNames(Class<?> clz, String methodName) {
		String[] paramerNames = new String[0];
		if (clz == null || methodName == null || methodName.length() == 0) {
			return paramerNames;
		}
		Method method = null;
		Method[] methods = clz.getMethods();
		// Takes the first public method, inherited ones included, whose name matches. With
		// overloads, the one picked follows getMethods order, which Java does not specify. If
		// nothing matches, method stays null and the call below gives an empty array.
		for(Method md : methods) {
			if (md.getName().equals(methodName)) {
				method = md;
				break;
			}
		}
		paramerNames = getParamerNames(method);
		log.info("{}.{}:{}", clz.getSimpleName(), methodName, paramerNames);
		return paramerNames;
	}
	
	/**
	 * 获得类方法参数名称列表
	 * @param method 需要获得参数名称的方法
	 * @return 该方法的参数名称列表
	 * @see LocalVariableTableParameterNameDiscoverer
	 */
	public static String[] getParamerNames(Method method) {
		String[] paramerNames = new String[0];
		if (method == null) {
			return paramerNames;
		} 
		ParameterNameDiscoverer discoverer = new LocalVariableTableParameterNameDiscoverer();
		// The discoverer reads the debug local variable table and may return null, so callers of
		// this method can get null as well as an empty array.
		paramerNames = discoverer.getParameterNames(method);
		
		return paramerNames;
	}
	
	/**
	 * 获取类中符合方法名称及参数列表的方法
	 * @param clz 需要获取方法的类
	 * @param methodName 需要获取的方法名称
	 * @param values 方法参数列表
	 * @return 符合方法名称及参数列表的方法，未找到则返回null
	 */
	public static Method getClassMethod(Class<?> clz, String methodName, Object[] values) {
		// clz must not be null. A null values array counts as zero arguments. The result is the
		// first public method whose name, parameter count and argument types all match.
		Method method = null;
		int paramSize = 0;
		if (values != null) {
			paramSize = values.length;
		}
		Method[] methods = clz.getMethods();
		for(Method md : methods) {
			if (md.getName().equals(methodName)) {
				Class<?>[] types = md.getParameterTypes();
				if (types.length == paramSize) {
					if (types.length > 0) {
						//以下校验数据类型
						boolean typesMatch = true;
						for(int i=0;i<types.length;i++) {
							// Primitive parameters need the exact wrapper type, with no widening:
							// an int parameter rejects a Long value, and a null value fails
							// instanceof, so it rejects every primitive.
							if (types[i] == byte.class) {
								if(!(values[i] instanceof Byte)) {
									typesMatch = false;
								}
							} else if (types[i] == short.class) {
								if(!(values[i] instanceof Short)) {
									typesMatch = false;
								}
							} else if (types[i] == int.class) {
								if(!(values[i] instanceof Integer)) {
									typesMatch = false;
								}
							} else if (types[i] == long.class) {
								if(!(values[i] instanceof Long)) {
									typesMatch = false;
								}
							} else if (types[i] == float.class) {
								if(!(values[i] instanceof Float)) {
									typesMatch = false;
								}
							} else if (types[i] == double.class) {
								if(!(values[i] instanceof Double)) {
									typesMatch = false;
								}
							} else if (types[i] == boolean.class) {
								if(!(values[i] instanceof Boolean)) {
									typesMatch = false;
								}
							} else if (types[i] == char.class) {
								if(!(values[i] instanceof Character)) {
									typesMatch = false;
								}
							} else {
								// Class.cast accepts null, so a null argument matches any
								// reference parameter. A String parameter given an Integer throws,
								// which marks the method as not matching.
								try {
									types[i].cast(values[i]);
								} catch(ClassCastException e) {
									typesMatch = false;
								}
							}
							if(!typesMatch) {
								break;
							}
						}
						//参数列表匹配成功
						if (typesMatch) {
							method = md;
							break;
						}
					} else { //不需要匹配方法的参数
						method = md; //找到第一个相匹配的方法则返回
						break;
					}
				}
			}
		}
		return method;
	}
	/**
	 * 获得方法签名，用于记录方法的调用信息。打印在日志中时格式为:
	 * <pre>
	 * 		xxOperation(String name, String sex)
	 * </pre>
	 * @param method 需要获得签名的方法
	 * @return 方法签名，方法为null时返回空字符串
	 */
	public static String getMethodDetailInfo(Method method) {
		String detail = "";
		if (method == null) {
			return detail;
		}
		String[] paramerNames = getParamerNames(method);
		// Without a local variable table (an abstract method, or no debug info) the discoverer gives
		// null; then the names reflection has (arg0, arg1... unless compiled with -parameters) serve.
		if (paramerNames == null) {
			paramerNames = Arrays.stream(method.getParameters()).map(Parameter::getName).toArray(String[]::new);
		}
		// Each parameter adds its type, a space, its name and a comma, and the last comma is cut
		// off. For example, String name and String sex give xxOperation(String name,String sex),
		// with no space after the comma.
		if (paramerNames.length != 0) {
			Class<?>[] types = method.getParameterTypes();
			for(int i=0;i<paramerNames.length; i++) {
				String typeName = types[i].getSimpleName();
				detail += typeName + " " + paramerNames[i] + ",";
			}
			detail = detail.substring(0, detail.length()-1);
			detail = method.getName() + "(" + detail + ")";
		} else {
			detail = method.getName() + "()";
		}
		log.info(detail);
		return detail;
	}
	
	/**
	 * 获取指定路径下的资源文件<br>
	 * @param resourcePattens 路径模式列表,根路径为resources,如：*.bat,<br>
	 * com/sydanex/demo/*.bat
	 * @return 资源列表
	 * @see ResourcePatternResolver
	 */
	public static Resource[] scanResources(String[] resourcePattens) {
		List<Resource> resourceList = new ArrayList<>(0);
		Resource[] resources = null;
		if (resourcePattens == null) {
			// Null input returns null, but an empty pattern array returns an empty array.
			return resources;
		}
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		for (String path : resourcePattens) {
			String pattern = ResourcePatternResolver.CLASSPATH_URL_PREFIX + path;
			log.info("开始扫描路径：{} ......", pattern);
			try {
				resources = resolver.getResources(pattern);
				for (Resource resource : resources) {
					resourceList.add(resource);
				}
			} catch (Exception e) {
				log.error("扫描路径{}出现IO读写异常：{}", pattern, e.getMessage());
			}
			log.info("路径：{} 扫描结束......", pattern);
		}
		return resourceList.toArray(new Resource[] { });
	}
	/**
	 * Scans all XML files under mappings and drops the returned array, so only the scan's log
	 * lines show the run.
	 */
	public static void main(String[] args) {
		String[] patts = new String[] { "/mappings/**/*.xml" };
		ClassUtil.scanResources(patts);
	}
}
