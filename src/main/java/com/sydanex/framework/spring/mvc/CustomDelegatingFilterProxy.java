/*
 * Delegates to the Spring-managed filter only when the active profiles contain the substring
 * "web.cluster", or the default profiles do when none are active. Otherwise requests pass straight
 * down the chain.
 */
package com.sydanex.framework.spring.mvc;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.utils.StringUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * 
 * 自定义DelegatingFilterProxy，覆写其filter方法，根据是否支持集群来决定是否过滤
 * 
 *
 */

public class CustomDelegatingFilterProxy extends DelegatingFilterProxy {
	
	@Override
	protected void initFilterBean() throws ServletException {
		String profilesConfig = PropertiesManager.getProp("spring.profiles.active", "");
		if (StringUtils.isEmpty(profilesConfig)) {
			profilesConfig = PropertiesManager.getProp("spring.profiles.default", "");
		}
		// A value such as "prod,web.cluster" passes this check. Skipping super.initFilterBean
		// leaves the delegate unresolved, which is why doFilter repeats the same check before it
		// ever reaches super.
		if (!profilesConfig.contains("web.cluster")) {
			return;
		}
		super.initFilterBean();
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws ServletException, IOException {
		String profilesConfig = PropertiesManager.getProp("spring.profiles.active", "");
		if (StringUtils.isEmpty(profilesConfig)) {
			profilesConfig = PropertiesManager.getProp("spring.profiles.default", "");
		}
		if (!profilesConfig.contains("web.cluster")) {
			// Outside cluster mode the request continues to the next filter untouched.
			filterChain.doFilter(request, response);
			return;
		}
		super.doFilter(request, response, filterChain);
	}
}
