/*
 * Holds one project read from project.xml. The module list is returned live, and ProjectInfoHolder
 * appends modules to it through getModules.
 */
package com.sydanex.framework.config.project;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目信息
 */
public final class ProjectObj {
	private String name;
	private String mark;
	private List<ModuleObj> modules = new ArrayList<ModuleObj>(0);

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

	public List<ModuleObj> getModules() {
		return modules;
	}
}
