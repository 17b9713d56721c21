/*
 * Decides which request URLs the CAS filter lets through without login. setPattern must run first:
 * it fills the list with configured comma-separated patterns, then appends the built-in defaults
 * that are not already there. matches reduces a full URL to a path after the context segment and
 * tests the patterns in list order, so configured patterns win.
 */
package com.sydanex.framework.cas.client;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jasig.cas.client.authentication.UrlPatternMatcherStrategy;
import org.springframework.util.PatternMatchUtils;

/** 
  * <p>描述: 重载CAS URL匹配策略</p>
  */
public class IgnoreRequestUrlMatcher implements UrlPatternMatcherStrategy {
    
	private Logger logger=LoggerFactory.getLogger(IgnoreRequestUrlMatcher.class);
	
	 /**
	  * Always appended after configured patterns by setPattern; matches on these are not logged.
	  */
	 private static String[] DEFAULT_IGNORE_PATHS =new String[]{	"/favicon.ico*",             "/js/*",                 "/css/*", 
	                                     "/images/*",                 "/static/*",      "/isEnableLogin**",		   "/login**",
	                                      "/login/**", 				 "/rest/*", 					 "/api/*",    "/logout*",	
	                                          "/validate*",              "/serviceValidate*",                 "/p3/*", "/proxy*", 
	  						            "/CentralAuthenticationService*", 			"/status*",          "/statistics*", "/authorizationFailure.html*",
	                              	              "/v1/*",				    "/swagger-resources**",     			"/v2/**"};

    /**
     * Starts empty, so matches returns false for every URL until setPattern has run.
     */
    private List<String> ignorePaths = new ArrayList<>(0);

    @Override
    public boolean matches(String url) {
    	String requestPath = url;
    	// Query and fragment are cut first, so "/login?x=1#a" is tested as "/login".
    	int queryIndex = requestPath.indexOf('?');
    	if (queryIndex >= 0) {
    		requestPath = requestPath.substring(0, queryIndex);
    	}
    	int fragmentIndex = requestPath.indexOf('#');
    	if (fragmentIndex >= 0) {
    		requestPath = requestPath.substring(0, fragmentIndex);
    	}
    	String servletURI = new StringBuilder("/")
		    		.append(requestPath.replaceAll("^(https?|imaps?|http?)://.+?/.+?/", "")).toString();
    	
        boolean isIgnore = false;
        boolean isDefaultPathPattern = false;
        for(String path : this.ignorePaths) {
            if (PatternMatchUtils.simpleMatch(path, servletURI)) {
            	isIgnore = true;
            	isDefaultPathPattern =  isDefaultIgnorePathPattern(path);
                break;
            }
        }
        // Only URLs let through by a configured pattern that is not also a default are logged.
        if(isIgnore && !isDefaultPathPattern){
        	logger.info("CAS客户端拦截的访问地址:{}，是否需过滤:{}",url,isIgnore);
        }
        return isIgnore;
    }

    @Override
    public void setPattern(String pattern) {
        // Empty or blank items, as in "a,,b", are skipped; configured duplicates are kept.
        if(StringUtils.isNotEmpty(pattern)){
            String[] patterns = pattern.split(",");         
            for (String item : patterns) {
            	if (StringUtils.isNotEmpty(item.trim())) {
            		this.ignorePaths.add(item.trim());
            	}
            }    	    
        }
        // Defaults equal to a configured pattern are not added again, so each appears once.
        for (String path : DEFAULT_IGNORE_PATHS) {
        	if (StringUtils.isNotEmpty(path.trim()) && !this.ignorePaths.contains(path.trim())) {
				this.ignorePaths.add(path.trim());
			}
        }
    }
    
    /**
     * <p>描述:是否是系统默认的忽略权限验证的URL</p>
     * @param pattern
     */
    private boolean isDefaultIgnorePathPattern(String pattern){
    	boolean result = false;
    	if(StringUtils.isEmpty(pattern)){
    		return result;
    	}
    	for(String path : DEFAULT_IGNORE_PATHS) {
            if (pattern.equals(path)) {
            	result = true;
                break;
            }
        }
    	return result;
    }
}
