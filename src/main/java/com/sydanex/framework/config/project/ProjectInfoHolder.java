/*
 * Loads project and module descriptions from every project.xml under /config on the class path
 * into a static map keyed by project mark. It then answers lookups by mark or by class name. Until
 * init has run, every lookup sees an empty map. Class matching walks projects in load order and
 * their modules in document order, and returns the first module whose base package is a prefix of
 * the class name.
 */
package com.sydanex.framework.config.project;

import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.utils.ClassUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 当前系统的项目及模块信息，读取类路径下的/config/**&#47;project.xml，格式：
 * &lt;project&gt;&lt;name/&gt;&lt;mark/&gt;&lt;module&gt;&lt;name/&gt;&lt;mark/&gt;&lt;isApiModule/&gt;&lt;basePackages/&gt;&lt;/module&gt;&lt;/project&gt;
 */
public final class ProjectInfoHolder {
	/**
	 * Insertion order makes matching first-loaded-wins. A later project with the same mark
	 * replaces the earlier value but keeps its original position.
	 */
	private static Map<String, ProjectObj> projectsMap = new LinkedHashMap<String, ProjectObj>(0);
	private static boolean isInit = false;

	private ProjectInfoHolder() {
	}

	/**
	 * 只加载一次
	 */
	public static synchronized void init() {
		if (isInit) {
			return;
		}
		// The flag is set before loading, so later calls do not retry a load that failed.
		isInit = true;
		Resource[] resourceArr = ClassUtil.scanResources(new String[] { "/config/**/project.xml" });
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// External DTDs are not fetched and entity references are not expanded while parsing.
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			for (Resource resource : resourceArr) {
				try (InputStream in = resource.getInputStream()) {
					analyXml(docBuilder.parse(in));
				}
			}
		} catch (Exception e) {
			// One exception ends the loop: resources after a failing file are skipped, and
			// projects parsed before it stay in the map.
			e.printStackTrace();
		}
	}

	private static void analyXml(Document doc) {
		// getElementsByTagName searches all descendants, so nested project or module elements are
		// collected too.
		NodeList projectNodeList = doc.getElementsByTagName("project");
		for (int i = 0; i < projectNodeList.getLength(); i++) {
			Element projectNode = (Element) projectNodeList.item(i);
			ProjectObj project = new ProjectObj();
			project.setName(childText(projectNode, "name"));
			project.setMark(childText(projectNode, "mark"));
			NodeList moduleNodeList = projectNode.getElementsByTagName("module");
			for (int j = 0; j < moduleNodeList.getLength(); j++) {
				Element moduleNode = (Element) moduleNodeList.item(j);
				ModuleObj module = new ModuleObj();
				module.setName(childText(moduleNode, "name"));
				module.setMark(childText(moduleNode, "mark"));
				module.setIsApiModule(Boolean.parseBoolean(childText(moduleNode, "isApiModule")));
				module.setBasePackages(childText(moduleNode, "basePackages"));
				project.getModules().add(module);
			}
			// A project without a mark is parsed but never stored, so no lookup can reach it.
			if (StringUtils.isNotEmpty(project.getMark())) {
				projectsMap.put(project.getMark(), project);
			}
		}
	}

	/**
	 * Returns the trimmed text of the first direct child element with that name, or an empty
	 * string; a missing isApiModule therefore parses as false.
	 */
	private static String childText(Element parent, String tagName) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) {
				return child.getTextContent().trim();
			}
		}
		return "";
	}

	public static List<ProjectObj> getAllProjects() {
		// A new list each call, so callers cannot change the map through it; the ProjectObj
		// instances inside are shared.
		return new ArrayList<ProjectObj>(projectsMap.values());
	}

	/**
	 * 按项目标识获取，不存在时返回null
	 */
	public static ProjectObj getProject(String mark) {
		return StringUtils.isEmpty(mark) ? null : projectsMap.get(mark);
	}

	/**
	 * 类所在的项目，没有匹配时返回null
	 */
	public static ProjectObj matchProject(String className) {
		for (ProjectObj project : projectsMap.values()) {
			if (matchModule(project, className) != null) {
				return project;
			}
		}
		return null;
	}

	/**
	 * 类所在的模块，没有匹配时返回null
	 */
	public static ModuleObj matchModule(String className) {
		for (ProjectObj project : projectsMap.values()) {
			ModuleObj module = matchModule(project, className);
			if (module != null) {
				return module;
			}
		}
		return null;
	}

	private static ModuleObj matchModule(ProjectObj project, String className) {
		for (ModuleObj module : project.getModules()) {
			if (module.matchClass(className)) {
				return module;
			}
		}
		return null;
	}
}
