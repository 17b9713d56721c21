/*
 * Finds where the application runs from through Spring Boot's ApplicationHome. It uses mainClass
 * when that has been set and this class otherwise. When the path holds WEB-INF, as inside an
 * unpacked war, only the part before WEB-INF counts as the root.
 */
package com.sydanex.framework.spring.utils;

import java.io.File;

import org.springframework.boot.system.ApplicationHome;

/**
 * 获取应用程序执行根目录工具类
 */
public class ApplicationUtil {
	/**
	 * web应用启动Main类
	 */
	public static Class<?> mainClass = null;

	/**
	 * 获取应用程序根路径
	 * 
	 * @return 应用程序的根路径
	 */
	public static String getWebAppHome() {
		Class<?> clz = mainClass == null ? ApplicationUtil.class : mainClass;
		ApplicationHome applicationHome = new ApplicationHome(clz);
		String dirPath = applicationHome.getDir().getPath();
		int index = dirPath.indexOf("WEB-INF");
		if (index > 0) {
			dirPath = dirPath.substring(0, index);
		}
		return dirPath;
	}
	
	/**
	 * 获取应用程序的配置文件目录
	 * 
	 * @return 应用程序配置文件根目录
	 */
	public static String getWebAppConfigHome() {
		Class<?> clz = mainClass == null ? ApplicationUtil.class : mainClass;
		ApplicationHome applicationHome = new ApplicationHome(clz);
		String dirPath = applicationHome.getDir().getPath();
		int index = dirPath.indexOf("WEB-INF");
		// Example: /srv/app/WEB-INF/lib gives /srv/app/WEB-INF/classes, while /opt/app, which has
		// no WEB-INF, gives /opt/app/config.
		if (index > 0) {
			dirPath = dirPath.substring(0, index);
			dirPath = dirPath + "WEB-INF" + File.separator + "classes";
		} else {
			dirPath = dirPath + File.separator + "config";
		}
		return dirPath;
	}
}
