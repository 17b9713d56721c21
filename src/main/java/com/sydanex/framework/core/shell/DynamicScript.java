/*
 * Declares the contract for evaluating a script and for filling a template string, both against a
 * variable map.
 */
package com.sydanex.framework.core.shell;

import java.util.Map;

/**
 * @ClassName: DynamicScript 
 * @description: 动态脚本执行及模板解析接口
 */
public interface DynamicScript {
	public Object execute(String script, Map<String, Object> vars);
	public String parseString(String str, Map<String, Object> vars);
}
