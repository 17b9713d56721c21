/*
 * Spring MVC interceptor that checks controller calls against the registered RestApiValidator
 * instances before they run. After each call completes, it gathers request details into a
 * FrameworkApiCallLog. preHandle picks validator names from ApiAccessValidate and
 * ApiAccessNotValidate, reading the method annotation if present and otherwise the class one. When
 * a check fails, it writes the failure JSON itself and stops the chain. afterCompletion stores any
 * handler exception under a request attribute, and saveLogApiRecord reads and then removes it, so
 * the two share state through the request. The log is published asynchronously through
 * EventTrigger, and handlers that are not HandlerMethod instances skip both the check and the log.
 */
package com.sydanex.framework.api.interceptor;

import com.sydanex.framework.api.ApiReturnResult;
import com.sydanex.framework.api.annotation.ApiAccessNotValidate;
import com.sydanex.framework.api.annotation.ApiAccessValidate;
import com.sydanex.framework.api.validator.ApiValidatorManager;
import com.sydanex.framework.api.validator.IValidator;
import com.sydanex.framework.api.validator.RestApiValidator;
import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.utils.IpAddressUtil;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.log.entity.FrameworkApiCallLog;
import com.sydanex.framework.security.oauth.OauthSession;
import com.sydanex.framework.security.oauth.token.ThirdPartyOauthToken;
import com.sydanex.framework.security.token.FrameworkToken;
import com.sydanex.framework.spring.event.EventTrigger;
import com.sydanex.framework.web.WebContext;
import com.sydanex.framework.web.obj.SessionUser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.WebUtils;

/**
 * 框架api拦截器
 */
public class RestApiInterceptor extends HandlerInterceptorAdapter {

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		boolean isNext = true;

		HandlerMethod handlerMethod = null;
		if (handler instanceof HandlerMethod) {
			handlerMethod = (HandlerMethod) handler;
		}

		// Handlers other than controller methods are never validated.
		if (handlerMethod == null) {
			return isNext;
		}

		// 获取类注解
		Class<?> beanClass = handlerMethod.getBeanType();

		// Holds the excluded names, without duplicates or empty strings.
		List<String> notValidatorNameList = new ArrayList<String>(0);
		ApiAccessNotValidate notValidateAnnotation = null;
		if (handlerMethod.hasMethodAnnotation(ApiAccessNotValidate.class)) {
			// 方法有注解

			notValidateAnnotation = handlerMethod
					.getMethodAnnotation(ApiAccessNotValidate.class);
		} else if (beanClass.isAnnotationPresent(ApiAccessNotValidate.class)) {
			// 类上包含注解
			notValidateAnnotation = beanClass
					.getAnnotation(ApiAccessNotValidate.class);
		}

		// An ApiAccessNotValidate with an empty value, which is the default, lets the call through
		// at once, before ApiAccessValidate is even read.
		if (notValidateAnnotation != null
				&& notValidateAnnotation.value() != null) {
			if (notValidateAnnotation.value().length == 0) {
				// 所有的都不需要验证
				isNext = true;
				return isNext;
			}
			for (String name : notValidateAnnotation.value()) {
				if (StringUtils.isNotEmpty(name)
						&& !notValidatorNameList.contains(name)) {
					notValidatorNameList.add(name);
				}
			}
		}

		List<String> needValidatorNameList = new ArrayList<String>(0);
		ApiAccessValidate validateAnnotation = null;
		if (handlerMethod.hasMethodAnnotation(ApiAccessValidate.class)) {
			// 方法有注解
			validateAnnotation = handlerMethod
					.getMethodAnnotation(ApiAccessValidate.class);
		} else if (beanClass.isAnnotationPresent(ApiAccessValidate.class)) {
			// 类上包含注解
			validateAnnotation = beanClass
					.getAnnotation(ApiAccessValidate.class);
		}

		// The required names are collected with the same de-duplication and the same dropping of
		// empty strings.
		if (validateAnnotation != null && validateAnnotation.value() != null) {
			for (String name : validateAnnotation.value()) {
				if (StringUtils.isNotEmpty(name)
						&& !needValidatorNameList.contains(name)) {
					needValidatorNameList.add(name);
				}
			}
		}

		// 验证权限
		Map<String, ? extends IValidator> validatorMap = ApiValidatorManager
				.getValidatorByClass(RestApiValidator.class);

		// When no RestApiValidator is registered, every request passes.
		if (validatorMap.size() > 0) {

			// 需要验证

			boolean isNeedToValidate = true;

			// Exclusions are subtracted from the required names. For example, required {"a","b"}
			// with excluded {"b"} leaves {"a"}, while excluded {"a","b"} leaves nothing and
			// validation is skipped. With no required names, every registered validator runs
			// except the excluded ones.
			if (needValidatorNameList.size() > 0) {

				// 有指定需要验证的名称

				for (String name : notValidatorNameList) {

					// 筛选名称
					if (needValidatorNameList.contains(name)) {
						// name is a String, so this is remove(Object) and deletes by value, not by
						// index.
						needValidatorNameList.remove(name);
					}
				}

				if (needValidatorNameList.size() == 0) {
					// 全部筛选后没有需要验证的名称
					isNeedToValidate = false;
				}
			}

			if (isNeedToValidate) {
				// 需要验证

				ApiReturnResult<?> notSuccessValidateResult = null;
				boolean isValidateSuccess = true;
				try {

					// A required name with no registered validator is skipped. If none of the
					// names match, nothing is checked and the request passes.
					if (needValidatorNameList.size() > 0) {

						// 指定了验证类
						for (String name : needValidatorNameList) {
							RestApiValidator validator = (RestApiValidator) validatorMap
									.get(name);

							if (validator != null) {
								ApiReturnResult<?> result = validator.validate(
										request, handlerMethod);

								// A null result counts as success. The first failing validator
								// ends the loop, and its result becomes the response body.
								isValidateSuccess = result == null || result.getIsSuccess();
								if (!isValidateSuccess) {
									// 验证不通过

									notSuccessValidateResult = result;
									break;
								}
							}
						}

					} else {
						// 未指定验证类，循环验证所有类
						for (Map.Entry<String, ? extends IValidator> entry : validatorMap
								.entrySet()) {

							// Validators run in the map's iteration order, which decides whose
							// failure is reported when several would fail.
							if (notValidatorNameList.contains(entry.getKey())) {
								// 此次不需要验证
								continue;
							}

							RestApiValidator validator = (RestApiValidator) entry
									.getValue();
							if (validator != null) {
								ApiReturnResult<?> result = validator.validate(
										request, handlerMethod);

								isValidateSuccess = result == null || result.getIsSuccess();
								if (!isValidateSuccess) {
									// 验证不通过

									notSuccessValidateResult = result;
									break;
								}
							}
						}
					}
					
				} catch (Exception e) {

					// Any exception from a validator counts as a failure. Its message is sent in a
					// newly built result whose success flag is false.
					isValidateSuccess = false;
					if (notSuccessValidateResult == null) {
						notSuccessValidateResult = ApiReturnResult
								.newResultWithType(Object.class);
						notSuccessValidateResult.setIsSuccess(
								isValidateSuccess);
						notSuccessValidateResult.setMessage(e.getMessage());
					}
				}
				
				if (!isValidateSuccess) {

					isNext = false;

					PrintWriter pw = null;
					try {
						// reset discards headers and any buffered output before the JSON is
						// written. Failures here, for example on an already committed response,
						// are only printed.
						response.reset();
						response.setCharacterEncoding("UTF-8");
						response.setContentType(
								"application/json;charset=UTF-8");
						response.setHeader("Access-Control-Allow-Credentials",
								"true");
						// The request Origin is echoed back with credentials allowed, or "*" when
						// the header is missing or empty.
						response.setHeader(
								"Access-Control-Allow-Origin",
								StringUtils.isEmpty(
										request.getHeader("Origin")) ? "*"
										: request.getHeader("Origin"));
						pw = response.getWriter();

						pw.write(JsonUtil.getJsonString(notSuccessValidateResult));
						pw.flush();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (pw != null) {
							pw.close();
						}
					}
				}

			}
		}

		// Returns true unless a validation failure was written, in which case the controller is
		// not called.
		return isNext;
	}

	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			@Nullable Exception ex) throws Exception {
		// Only the first exception is kept, so an exception already stored under this attribute is
		// not overwritten. notAccess is passed as null, so this log reflects exceptions only.
		if (ex != null && request.getAttribute("jdone.api.record.error.exception") == null) {
			request.setAttribute("jdone.api.record.error.exception", ex);
		}
		saveLogApiRecord(request, response, handler, null);
	}

	/**
	 * 当请求完成后收集api数据
	 * 
	 * @param request
	 *            请求request
	 * @param response
	 *            响应response
	 * @param handler
	 *            handler
	 * @param notAccess
	 *            无权限访问时的返回结果
	 */
	public void saveLogApiRecord(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ApiReturnResult notAccess) {

		try {

			HandlerMethod handlerMethod = null;
			if (handler instanceof HandlerMethod) {

				handlerMethod = (HandlerMethod) handler;
			}

			if (handlerMethod == null) {
				return;
			}

			String clientIp = WebContext.getClientIp();

			SessionUser sessionUser = WebContext.getSessionUser();

			OauthSession oauthSession = WebContext.getOauthSession();

			FrameworkApiCallLog apiRecord = new FrameworkApiCallLog();

			apiRecord.setId(StringUtils.getGuid32());
			apiRecord.setReqIp(clientIp);

			// The logged JSON has the keys "params", "header" and, except for form posts, "body".
			Map<String, Object> reqParamMap = new HashMap<String, Object>();

			@SuppressWarnings("unchecked")
			Map<String, String> pathVariables = (Map<String, String>) request
					.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
			Map<String, String> requestParameterMap = WebContext
					.getRequestParameterMap();
			if (pathVariables != null) {
				// Path variables are merged into the map from WebContext. Query parameters added
				// below overwrite entries with the same name, so a query value wins over a path
				// variable.
				requestParameterMap.putAll(pathVariables);
			}

			reqParamMap.put("params", requestParameterMap);

			Enumeration<String> headerEnu = request.getHeaderNames();
			Map<String, Object> headerMap = new HashMap<String, Object>();
			if (headerEnu != null) {
				while (headerEnu.hasMoreElements()) {
					String headerName = headerEnu.nextElement();
					// getHeader returns only the first value of a repeated header, and
					// getParameter likewise keeps one value per name.
					String headerValue = request.getHeader(headerName);
					headerMap.put(headerName, headerValue);
				}
			}

			reqParamMap.put("header", headerMap);

			Enumeration<String> requestParameterNames = request.getParameterNames();
			if (requestParameterNames != null) {
				while (requestParameterNames.hasMoreElements()) {
					String requestParamName = requestParameterNames.nextElement();
					String requestParameterValue = request.getParameter(requestParamName);
					requestParameterMap.put(requestParamName, requestParameterValue);
				}
			}
			
			String contentType = request.getHeader("content-type");
			// The comparison needs an exact match. A header of
			// "application/x-www-form-urlencoded;charset=UTF-8" is not equal, so the body is still
			// read.
			if(!"application/x-www-form-urlencoded".equals(contentType)) {
				String requestBody = getRequestData(request);
				reqParamMap.put("body", requestBody);
			}
			
			apiRecord.setReqParam(JsonUtil.getJsonString(reqParamMap));

			String appMark = PropertiesManager.getProp("conf.appname");
			apiRecord.setRespAppMark(appMark);

			apiRecord.setReqTime(new Date());

			apiRecord.setApiMark(getReqApiMark(handlerMethod));
			apiRecord.setApiType("http");
			// The record starts as a success and is switched to "0" below when an exception or a
			// denial is present.
			apiRecord.setRespResult("1");
			apiRecord.setRespMessage("请求成功");
			// The HTTP status is stored as text, for example 200 becomes "200".
			apiRecord.setRespCode(response.getStatus() + "");

			String serverIp = IpAddressUtil.getLocalHostIpAddress();

			apiRecord.setRespIp(serverIp);
			apiRecord.setRecordTerminalType("server");

			if (sessionUser != null) {
				apiRecord.setReqDxbs(sessionUser.getIdCard());
				apiRecord.setReqDxmc(sessionUser.getName());
				apiRecord.setReqDwbs(sessionUser.getCurrentOrgCode());
				apiRecord.setReqDwxtbs(sessionUser.getCurrentOrgSysCode());
				apiRecord.setReqDwmc(sessionUser.getCurrentOrgName());
			}

			if (oauthSession != null) {
				FrameworkToken token = oauthSession.getToken();
				if (token instanceof ThirdPartyOauthToken) {

					ThirdPartyOauthToken thirdPartyOauthToken = (ThirdPartyOauthToken) token;
					String clientId = thirdPartyOauthToken.getClientId();
					apiRecord.setReqAppClientId(clientId);
				}
			}

			Throwable ex = null;

			if (request
					.getAttribute("jdone.api.record.error.exception") != null) {
				ex = (Throwable) request
						.getAttribute("jdone.api.record.error.exception");
			}

			if (ex != null) {
				apiRecord.setRespResult("0");
				apiRecord.setRespMessage(getExceptionDetail(ex));

				// The attribute is removed once it has been read, so a later log for the same
				// request does not report the exception again.
				request.removeAttribute("jdone.api.record.error.exception");
			}

			// When both are present, the denial JSON replaces the exception's stack trace as the
			// message.
			if (notAccess != null) {
				apiRecord.setRespResult("0");
				apiRecord.setRespMessage(JsonUtil.getJsonString(notAccess));
			}

			EventTrigger.triggerEventAsync(this,
					"EVENT_API_CALL_LOG_COLLECT", apiRecord);

		} catch (Exception e) {
			// Errors are printed and not rethrown, so a logging failure never changes the
			// response.
			e.printStackTrace();
		}
	}

	/**
	 * Joins the first class-level RequestMapping value with the first method-level one, for
	 * example "/user" and "/list" give "/user/list". The result is empty when neither level has a
	 * value.
	 */
	public String getReqApiMark(HandlerMethod handlerMethod) {

		String jkbs = "";
		Class<?> beanType = handlerMethod.getBeanType();

		if (beanType.isAnnotationPresent(RequestMapping.class)) {

			RequestMapping controllerMapping = beanType
					.getAnnotation(RequestMapping.class);
			String[] controllerValues = controllerMapping.value();

			if (controllerValues.length > 0) {
				jkbs = jkbs + controllerValues[0];
			}
		}

		if (handlerMethod.hasMethodAnnotation(RequestMapping.class)) {

			RequestMapping methodMapping = handlerMethod
					.getMethodAnnotation(RequestMapping.class);

			String[] methodValues = methodMapping.value();
			if (methodValues.length > 0) {
				jkbs = jkbs + methodValues[0];
			}
		}

		return jkbs;
	}

	/**
	 * Returns the full stack trace, including causes, as printed by printStackTrace.
	 */
	public String getExceptionDetail(Throwable ex) {
		String exInfo = null;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		try {
			ex.printStackTrace(pw);
			exInfo = sw.toString();
		} finally {
			pw.close();
		}
		return exInfo;
	}
	
	/**
	 * Returns a body only when the request is wrapped in a ContentCachingRequestWrapper. That
	 * wrapper holds only the bytes already read during handling, so the result is null when
	 * nothing was cached.
	 */
	private String getRequestData(HttpServletRequest request)throws UnsupportedEncodingException{
		String payload=null;
        ContentCachingRequestWrapper wrapper = WebUtils.getNativeRequest(request, ContentCachingRequestWrapper.class);
        if(wrapper!=null) {
            byte[] buf = wrapper.getContentAsByteArray();
            if (buf.length > 0) {
            	payload = new String(buf, 0, buf.length, wrapper.getCharacterEncoding());
            }
        }
        return payload;
	}

}
