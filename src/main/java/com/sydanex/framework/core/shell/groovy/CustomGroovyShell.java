/*
 * Extends GroovyShell so that parsing the same script text again returns the already compiled
 * Script from a per-instance HashMap instead of compiling it a second time. Null or blank text is
 * never parsed and yields null.
 */
package com.sydanex.framework.core.shell.groovy;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * @ClassName: CustomGroovyShell 
 * @description: 按脚本文本缓存已解析脚本的GroovyShell
 */
public class CustomGroovyShell extends GroovyShell{
	
    private Map<String, Script> cache = new HashMap<String, Script>(0);

    public CustomGroovyShell(Binding binding) {
        super(binding);
    }

    /**
     * The cache key is the text alone, so a later call with the same text but another fileName
     * gets back the Script compiled under the first name.
     */
    public Script parse(final String scriptText, String fileName)      throws CompilationFailedException {
    	Script script = null;
    	if(scriptText != null && scriptText.trim().length() != 0){
    		// 如果缓存中不存在，则新建缓存
			if (cache.containsKey(scriptText)) {
			    script = cache.get(scriptText);
			} else {
			    script = super.parse(scriptText, fileName);
			    cache.put(scriptText, script);
			}
    	}
    	return script;
    }
}
