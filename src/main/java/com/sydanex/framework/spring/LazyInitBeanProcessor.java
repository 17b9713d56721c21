/*
 * Marks bean definitions as lazy when their class name matches any of the configured regular
 * expressions, so matching beans are created on first request rather than at context startup.
 * Spring runs postProcessBeanFactory after definitions are loaded and before singletons are
 * instantiated, which is when the lazy flag still has effect.
 */
package com.sydanex.framework.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * 延迟加载bean
 */
public class LazyInitBeanProcessor implements BeanFactoryPostProcessor {

	private String[] classPatterns;

	public String[] getClassPatterns() {
		return classPatterns;
	}

	public void setClassPatterns(String[] classPatterns) {
		this.classPatterns = classPatterns;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// The cast requires the factory to be a DefaultListableBeanFactory, otherwise a
		// ClassCastException is thrown.
		DefaultListableBeanFactory listableBeanFactory = (DefaultListableBeanFactory) beanFactory;
		for (String beanName : listableBeanFactory.getBeanDefinitionNames()) {
			BeanDefinition beanDefinition = beanFactory.getBeanDefinition(beanName);
			String className = beanDefinition.getBeanClassName();
			// 需要延迟加载
			if (needLazyInit(className)) {
				beanDefinition.setLazyInit(true);
			}
		}
	}

	public boolean needLazyInit(String className) {
		// A definition without a class name, or an unset or empty pattern list, never makes a bean
		// lazy.
		if (className == null || this.classPatterns == null || this.classPatterns.length == 0) {
			return false;
		}
		for (String pattern : this.classPatterns) {
			// String.matches needs the whole name to match, so "com\\.foo\\..*" matches
			// "com.foo.Bar" but "foo" alone does not.
			if (className.matches(pattern)) {
				return true;
			}

		}
		return false;
	}

}
