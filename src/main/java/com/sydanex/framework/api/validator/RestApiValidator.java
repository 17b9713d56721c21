/*
 * Validator kind for REST handler calls; as an IValidator subtype, its beans are grouped under
 * this interface by ApiValidatorManager and looked up by name.
 */
package com.sydanex.framework.api.validator;

import com.sydanex.framework.api.ApiReturnResult;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.method.HandlerMethod;

public interface RestApiValidator extends IValidator{

	/**
	 * 验证api请求的入口方法,如果返回为空（null）则表示验证成功,验证通过的请求将放行
	 * @param request
	 * @param handlerMethod
	 * @return 验证成功的请求返回null,验证失败的请求返回验证失败原因的ApiReturnResult
	 */
	public ApiReturnResult<?> validate(HttpServletRequest request, HandlerMethod handlerMethod);

}
