/*
 * Declares one method that builds a variable map from a data object and a map of defaults.
 */
package com.sydanex.framework.core.shell;

import java.util.Map;

/**
 * @ClassName: ScriptVarsBuilder 
 * @description: 构建脚本变量
 */
public interface ScriptVarsBuilder{
	public Map<String,Object> buildVars(Object data,Map<String,Object> defaultVars);
}
