/*
 * Abstract base for REST controllers: each subclass gets an injected service of the type it
 * declares, and request parameters bound to Date values are converted through DateEditor.
 */
package com.sydanex.framework.api.rest;

import com.sydanex.framework.api.IApiBaseService;
import com.sydanex.framework.api.annotation.ApiAccessValidate;
import com.sydanex.framework.spring.mvc.DateEditor;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

@ApiAccessValidate
public abstract class RestApiBaseController<S extends IApiBaseService> {

	@Autowired
	protected S service;
	
	@InitBinder
	public void initBinder(ServletRequestDataBinder binder) {
		binder.registerCustomEditor(Date.class, new DateEditor());
	}
	
}
