/*
 * Reads .properties files into a Map or a Properties object, and writes a Properties object back
 * to a file. The methods differ in how they fail. getProperties wraps any error in a
 * RuntimeException. loadProperties turns a missing file into IllegalArgumentException and other IO
 * errors into RuntimeException. saveProperties only prints failures.
 */
package com.sydanex.framework.core.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * properties文件操作工具类
 * @ClassName: PropertiesUtil 
 */
public class PropertiesUtil {
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map<String,String> getProperties(String path) {
		// LinkedHashMap keeps insertion order, but keys arrive in the iteration order of the set
		// from stringPropertyNames, not file order.
		Map<String,String> map = new LinkedHashMap<String,String>();
		Properties prop = new Properties();
		// The stream closes on both success and failure.
		try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
			prop.load(in); 
			Iterator it = prop.stringPropertyNames().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				map.put(key, prop.getProperty(key));
			}
		} catch (Exception e) {
			throw new RuntimeException("读取配置文件" + path + "失败：" + e.getMessage(), e);
		}
		return map;
	}
	/**
	 * @description: 加载属性
	 * @param proFile
	 */
	public static Properties loadProperties(File proFile){
		Properties prop = new Properties();
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(proFile);
			prop.load(fis);
		}catch(FileNotFoundException ex){
			throw new IllegalArgumentException("读取配置文件" + proFile.getPath() + "不存在，请检查您所指定的路径是否正确。");
		} catch(IOException ioe) {
			throw new RuntimeException("读取配置文件" + proFile.getPath() + "无法打开，请检查问题！");
		} catch(Exception ex) {
			// Any other exception is only printed, and whatever prop has loaded so far, possibly
			// nothing, is still returned.
			ex.printStackTrace();
		} finally {
			try {
				if(fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return prop;
	}
	/**
	 * @description: 加载属性
	 * @param filePath
	 */
	public static Properties loadProperties(String filePath){
		File propFile = new File(filePath);
		return loadProperties(propFile);
	}
	/**
	 * @description: 保存属性
	 * @param properties
	 * @param fileName
	 */
	public static void saveProperties(Properties properties,String fileName){
		if(properties == null || StringUtils.isEmpty(fileName)){
			return;
		}
		OutputStream out = null;
		try {
            File file = new File(fileName);  
            // A missing file is created first; if the path is a directory, isFile is false and
            // nothing is written.
            if (!file.exists()){
                file.createNewFile();
            }
            if (file.isFile()) {
            	out = new FileOutputStream(file);
            	try {
					// Overwrites the whole file; the empty comment still adds a comment line and a
					// timestamp line before the entries.
					properties.store(out, "");
				} finally{
					out.close();
				}
            }
        } catch (Exception e) {
            System.out.println("properties写入文件" + fileName + "失败:" + e.getMessage());
            e.printStackTrace();
        }
	}
}
