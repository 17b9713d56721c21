/*
 * Turns handler exceptions into either a JSON error body or an error view. doResolveException
 * wraps any exception in ProgramException and fires an asynchronous "_EXCEPTION_LOG_COLLECT_"
 * event carrying the request, handler and exception. It then writes JSON for AJAX requests or
 * falls back to the parent resolver. The parent calls back into findMatchingViewName, which first
 * matches the ProgramException error code against mapping keys and then uses the parent's
 * class-name matching. Mappings come from a Properties set or from a string of prop elements
 * converted to properties XML, with Throwable mapped to framework/error/500 when none are given.
 */
package com.sydanex.framework.spring.mvc;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.spring.event.EventTrigger;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.PatternMatchUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

/**
 * 
 * 框架异常处理类，根据抛出的异常信息设置不同错误码，让框架根据不同的错误码跳转到不同的页面
 * 
 * 
 */

public class CustomExceptionResolver extends SimpleMappingExceptionResolver {

	// 当前自定义的错误码和页面映射关系
	private Properties exceptionMappings;
	// 错误码和页面映射关系字串
	private String exceptionStringMappings;

	// 构造方法
	public CustomExceptionResolver() {
		// 设置默认的错误页面映射
		this.setExceptionMappings(null);
	}

	@Override
	protected ModelAndView doResolveException(HttpServletRequest request, HttpServletResponse response,
			Object handler, Exception ex) {
		// 如果抛的异常不是程序异常，则全部包装为程序异常
		Exception throwsException = ex;
		// Because of this wrapping, the parent's class-name mappings always see a ProgramException
		// and never the original type.
		if (!(ex instanceof ProgramException)) {
			throwsException = new ProgramException(ex);
		}

		// 收集异常信息
		EventTrigger.triggerEventAsync(this, "_EXCEPTION_LOG_COLLECT_", request, handler, throwsException);

		// 判断请求是否为ajax
		if (this.isAjaxRequest(request)) {
			// JSON clients get a body instead of an error page; the empty ModelAndView tells Spring
			// the response is already written.
			PrintWriter writer = null;
			try {
				response.setContentType("application/json;charset=UTF-8");
				writer = response.getWriter();
				// 用于返回ajax请求的基本错误代码
				Map<String, Object> msg = new HashMap<String, Object>(0);
				msg.put("success", false);
				msg.put("isSuccess", false);
				// A null exception message is appended as the text null. The same text goes under
				// both msg and message, and false under both success and isSuccess, so clients
				// reading either key name get it.
				String msgStr = new StringBuilder("程序异常，异常信息：").append(throwsException.getMessage()).toString();
				msg.put("msg", msgStr);
				msg.put("message", msgStr);
				writer.write(JsonUtil.getJsonString(msg));
			} catch (Exception e) {
				// A write failure is only printed. The empty ModelAndView is still returned, so no
				// error view is rendered.
				e.printStackTrace();
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
			return new ModelAndView();
		}

		return super.doResolveException(request, response, handler, throwsException);

	}

	@Override
	protected String findMatchingViewName(Properties exceptionMappings, Exception ex) {
		String viewName = null;
		String dominantMapping = null;

		if (ex instanceof ProgramException) {
			String errorCode = ((ProgramException) ex).getErrorCode();

			if (StringUtils.isNotEmpty(errorCode)) {
				Enumeration<?> names = exceptionMappings.propertyNames();
				while (names.hasMoreElements()) {
					String exceptionMapping = (String) names.nextElement();
					// 使用spring的简单正则匹配错误码，如果匹配，则设置视图名称
					if (PatternMatchUtils.simpleMatch(exceptionMapping, errorCode)) {
						dominantMapping = exceptionMapping;
						viewName = exceptionMappings.getProperty(exceptionMapping);
						break;
					}
				}
				if (viewName != null && logger.isDebugEnabled()) {
					logger.debug("Resolving to view '" + viewName + "' based on mapping [" + dominantMapping + "]");
				}
			}
		}

		// 没有找到错误映射，用父类的方法处理
		if (StringUtils.isEmpty(viewName)) {
			// Also reached for a ProgramException without an error code, where the parent matches
			// by exception class name, for example against the default java.lang.Throwable key.
			viewName = super.findMatchingViewName(exceptionMappings, ex);
		}

		return viewName;
	}

	/**
	 * 
	 * 通过字串设置异常和视图名称的映射关系
	 * 
	 * @param exceptionStringMappings
	 */
	public void setExceptionStringMappings(String exceptionStringMappings) {
		this.exceptionStringMappings = exceptionStringMappings;

		// 如果无配置，不做处理，用系统自带的错误配置
		if (StringUtils.isEmpty(this.exceptionStringMappings)) {
			return;
		}

		// The fragment is wrapped as a java.util.Properties XML document so that loadFromXML can
		// parse it.
		String xmlPrefix =
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
						+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
						+ "<properties><comment>UTF-8</comment>";
		// 将prop标签替换为properties XML所需的entry标签
		String handledMapperString = this.exceptionStringMappings.replaceAll("<prop", "<entry");
		// For example <prop key="E001">error/e001</prop> becomes <entry
		// key="E001">error/e001</entry>, which maps code E001 to view error/e001.
		handledMapperString = handledMapperString.replaceAll("</prop>", "</entry>");
		String propertiesXml = new StringBuilder(xmlPrefix).append(handledMapperString).append("</properties>").toString();

		Properties props = new Properties();

		try {
			// Parse failures are ignored and leave no mappings, so only the default Throwable
			// mapping remains.
			props.loadFromXML(new ByteArrayInputStream(propertiesXml.getBytes("UTF-8")));
		} catch (Exception e) {
			props = null;
		}
		setExceptionMappings(props);
	}

	/**
	 * 
	 * 设置系统的错误码和视图名称的映射关系
	 * 
	 * @param mappings
	 */
	@Override
	public void setExceptionMappings(Properties mappings) {
		this.exceptionMappings = mappings;
		// A null set is replaced by one holding only the Throwable default. A non-null set is used
		// as given, so it carries the default only if it contains that key itself.
		if (this.exceptionMappings == null) {
			// 如果没有配置错误页面映射，给一个默认的页面
			this.exceptionMappings = new Properties();
			this.exceptionMappings.put("java.lang.Throwable", "framework/error/500");
		}
		if (mappings != null) {
			// 加入传入的错误页面映射
			this.exceptionMappings.putAll(mappings);
		}

		super.setExceptionMappings(this.exceptionMappings);
	}

	/**
	 * http请求是否是ajax请求
	 * 
	 * @param request
	 *            http请求
	 * @return 是否ajax请求
	 */
	protected boolean isAjaxRequest(HttpServletRequest request) {
		String accept = request.getHeader("accept");
		String xrw = request.getHeader("X-Requested-With");
		// Both headers are needed: an Accept containing application/json and an X-Requested-With
		// containing XMLHttpRequest. A request with only one of them gets the error view.
		if (accept != null && accept.indexOf("application/json") > -1
				&& xrw != null && xrw.indexOf("XMLHttpRequest") > -1) {
			return true;
		}

		return false;
	}

	/**
	 * Joins the first class-level and the first method-level RequestMapping value into a path, so
	 * class "user/" and method "list" give "/user/list". Without a handler it returns the
	 * request's servlet path; with a handler but no mapping values it returns an empty string.
	 */
	private String parseServletPath(HttpServletRequest req, HandlerMethod handlerMethod) {
		String servletPath = req.getServletPath();
		if (handlerMethod == null)
			return servletPath;

		String classRequestMappingValue = "";
		Class<?> beanType = handlerMethod.getBeanType();
		RequestMapping classRequestMappingAnnotation = beanType.getAnnotation(RequestMapping.class);
		if (classRequestMappingAnnotation != null) {
			String[] classRequestMappingValueArr = classRequestMappingAnnotation.value();
			if (classRequestMappingValueArr != null && classRequestMappingValueArr.length > 0) {
				classRequestMappingValue = classRequestMappingValueArr[0];
			}
		}
		if (StringUtils.isNotEmpty(classRequestMappingValue)) {
			if (!classRequestMappingValue.startsWith("/"))
				classRequestMappingValue = new StringBuilder("/").append(classRequestMappingValue).toString();
			if (classRequestMappingValue.endsWith("/"))
				classRequestMappingValue = classRequestMappingValue.substring(0, classRequestMappingValue.lastIndexOf("/"));
		}
		String methodRequestMappingValue = "";
		RequestMapping methodRequestMappingAnnotation = handlerMethod.getMethodAnnotation(RequestMapping.class);
		if (methodRequestMappingAnnotation != null) {
			String[] methodRequestMappingValueArr = methodRequestMappingAnnotation.value();
			if (methodRequestMappingValueArr != null && methodRequestMappingValueArr.length > 0) {
				methodRequestMappingValue = methodRequestMappingValueArr[0];
			}
		}
		if (StringUtils.isNotEmpty(methodRequestMappingValue)) {
			if (!methodRequestMappingValue.startsWith("/"))
				methodRequestMappingValue = new StringBuilder("/").append(methodRequestMappingValue).toString();
		}
		servletPath = new StringBuilder(classRequestMappingValue)
				.append(methodRequestMappingValue).toString();
		return servletPath;
	}

}
