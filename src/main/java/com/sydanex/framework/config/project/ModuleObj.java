/*
 * Holds one module read from project.xml. Its setters are package-private, so only this package
 * fills it, and it tests whether a class name falls under the module's base package.
 */
package com.sydanex.framework.config.project;

/**
 * 项目模块信息
 */
public final class ModuleObj {
	private String name;
	private String mark;
	private boolean isApiModule = false;
	/**
	 * 模块的基础包名，如：com.sydanex.demo.api.*
	 */
	private String basePackages;

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getMark() {
		return mark;
	}

	void setMark(String mark) {
		this.mark = mark;
	}

	public boolean getIsApiModule() {
		return isApiModule;
	}

	void setIsApiModule(boolean isApiModule) {
		this.isApiModule = isApiModule;
	}

	public String getBasePackages() {
		return basePackages;
	}

	void setBasePackages(String basePackages) {
		this.basePackages = basePackages;
	}

	/**
	 * 类名是否在模块的基础包下
	 */
	boolean matchClass(String className) {
		if (basePackages == null || className == null) {
			return false;
		}
		// Every asterisk is removed and one trailing dot dropped, so com.sydanex.demo.api.*
		// becomes com.sydanex.demo.api. The dot added below then matches com.sydanex.demo.api.Foo
		// but not com.sydanex.demo.apix.Foo.
		String pkg = basePackages.replaceAll("\\*", "");
		if (pkg.endsWith(".")) {
			pkg = pkg.substring(0, pkg.length() - 1);
		}
		// A pattern of only * or . leaves an empty prefix, which matches no class.
		return pkg.length() > 0 && className.startsWith(pkg + ".");
	}
}
