/*
 * Runs Groovy scripts and renders Groovy templates through one lazily created shared instance
 * whose binding, shell and template engine are reused by every call. Each public call first
 * replaces all binding variables with the caller's map, so variables from an earlier call do not
 * carry over. It then evaluates or renders, and finally clears the shell class loader's cache.
 * getInstance and both public methods are synchronized, and they share the one binding.
 */
package com.sydanex.framework.core.shell.groovy;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.shell.DynamicScript;
import com.sydanex.framework.core.utils.StringUtils;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.text.SimpleTemplateEngine;
import groovy.text.Template;
import groovy.text.TemplateEngine;

import java.util.Map;

/**
 * @ClassName: GroovyShellEngine 
 * @description: 基于Groovy的脚本执行及模板解析
 */
public class GroovyShellEngine implements DynamicScript{
	private Binding binding = new Binding();
	private GroovyShell shell = new GroovyShell(binding);
	private TemplateEngine engine = new SimpleTemplateEngine(shell);
	private static GroovyShellEngine groovy = null;
	private GroovyShellEngine(){
		init();
	}
	public static synchronized GroovyShellEngine getInstance(){
		if(groovy == null){
			groovy = new GroovyShellEngine();
		}
		return groovy;
	}
	/**
	 * Runs from the constructor. parseString returns its text unchanged here because it holds no
	 * "${", so only execute reaches the shell.
	 */
	private void init(){
		// 初始化脚本
		execute("int i=0;", null);
		parseString("int i=0;", null);
	}
	public synchronized Object execute(String script, Map<String, Object> vars){
		Object result = null;
		addVariables(vars);
		try {
			result = shell.evaluate(script);
		} finally{
			// Runs even when evaluation throws, emptying the shared GroovyClassLoader's cache of
			// classes generated for scripts.
			shell.getClassLoader().clearCache();
		}
		return result;
	}

	// 模板解析定义变量
	public synchronized String parseString(String str, Map<String, Object> vars){
		if(StringUtils.isEmpty(str)){
			return "";
		}
		String templateStr = formatTemplate(str.trim());
		// Text without "${" comes back trimmed and never reaches the binding or engine, e.g. " a
		// $b " becomes "a $b", so bare $name forms are not expanded.
		if(templateStr.indexOf("${") == -1){
			return templateStr;
		}
		addVariables(vars);
		Template template = null;
		String result = "";
		try {
			template = engine.createTemplate(templateStr);
			// The template reads the binding's own variable map, which addVariables has just
			// refilled from vars.
			result = String.valueOf(template.make(binding.getVariables()));
			template = null;
		} catch (Exception e) {
			System.out.println(templateStr);
			throw new ProgramException("模板变量替换异常", e);
		} finally{
			shell.getClassLoader().clearCache();
		}
		return result == null ? "" : result;
	}
	
	/**
	 * Always clears first, so a null or empty vars leaves no variables at all; entries with an
	 * empty key are skipped and null values are kept.
	 */
	private synchronized void addVariables(Map<String, Object> vars){
		binding.getVariables().clear();
		if(vars == null || vars.size() == 0){
			return;
		}
		for(Map.Entry<String, Object> entry : vars.entrySet()){
			if(StringUtils.isEmpty(entry.getKey())){
				continue;
			}
			binding.setVariable(entry.getKey(), entry.getValue());
		}
	}
	private String formatTemplate(String templateText){
		if(templateText.indexOf("${") == -1){
			return templateText;
		}
		// 转义"$("和"$."，使其按原文保留而不被模板引擎解析
		if(templateText.indexOf("$(") > -1 || templateText.indexOf("$.") > -1){
			// E.g. "${a} $(x)" becomes "${a} \$(x)", and the engine then prints the literal
			// "$(x)".
			templateText = StringUtils.replaceString(templateText, "$(", "\\$(");
			templateText = StringUtils.replaceString(templateText, "$.", "\\$.");
		}
		
		return templateText;
	}
}
