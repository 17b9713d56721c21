/*
 * Enables Spring MVC, springfox Swagger 2 and the Bootstrap UI, and exposes the inherited Docket
 * and scanner as beans. initMethod "init" makes Spring call the scanner's protected init after
 * injection, which registers the per-module groups.
 */
package com.sydanex.framework.api.configuration;

import com.github.xiaoymin.swaggerbootstrapui.annotations.EnableSwaggerBootstrapUI;

import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * swagger配置类
 */
// springmvc swagger 注解
@EnableWebMvc
@EnableSwagger2
// swagger bootstrap 注解 增强UI支持
@EnableSwaggerBootstrapUI
public class SwaggerConfig extends AbstractSwaggerConfig {

	@Override
	@Bean
	public Docket createRestApi() {
		return super.createRestApi();
	}

	@Override
	@Bean(initMethod = "init")
	public ApiDocAutoGroupScanner createApiDocAutoGroupScanner() {
		return super.createApiDocAutoGroupScanner();
	}

}
