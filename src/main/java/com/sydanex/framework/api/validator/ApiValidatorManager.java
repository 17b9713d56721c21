/*
 * Builds, on first use, a static registry that groups Spring beans implementing IValidator by each
 * validator interface their class implements, keyed by bean name. getValidatorByClass calls init
 * itself, so callers need no setup step; while the Spring context is not yet available, init
 * returns without marking itself done and tries again on the next lookup.
 */
package com.sydanex.framework.api.validator;

import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.SpringContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

public class ApiValidatorManager {

	private static boolean isInit = false;

	private static Map<Class<?>, Map<String, IValidator>> apiValidatorMapper = new HashMap<Class<?>, Map<String, IValidator>>(0);

	public static synchronized void init() {
		if (isInit)
			return;
		ApplicationContext springContext = SpringContextHolder.getContext();
		if (springContext == null)
			return;
		String[] beanNames = springContext.getBeanNamesForType(IValidator.class);
		for (String beanName : beanNames) {
			IValidator validator = (IValidator) springContext.getBean(beanName);
			if (!StringUtils.isEmpty(validator.getName())) {
				Class<?>[] allInterFace = ClassUtils.getAllInterfacesForClass(validator.getClass());
				for (Class<?> interfaceClz : allInterFace) {
					// Only interfaces that are IValidator or extend it become groups; a later bean
					// with the same name in a group replaces the earlier one.
					if (IValidator.class.isAssignableFrom(interfaceClz)) {
						Map<String, IValidator> validatorMap = apiValidatorMapper.get(interfaceClz);
						if (validatorMap == null) {
							validatorMap = new HashMap<String, IValidator>(0);
							apiValidatorMapper.put(interfaceClz, validatorMap);
						}
						validatorMap.put(validator.getName(), validator);
					}
				}
			}
		}
		isInit = true;
	}

	public static Map<String, ? extends IValidator> getValidatorByClass(Class<? extends IValidator> clz) {
		init();
		Map<String, IValidator> result = new HashMap<String, IValidator>(0);
		if (clz == null)
			return result;
		if (apiValidatorMapper.containsKey(clz)) {
			result = apiValidatorMapper.get(clz);
		}
		return result;
	}

}
