/*
 * Adds one extra Swagger 2 Docket for each API module found through ProjectInfoHolder, so each
 * such module's endpoints form their own documentation group. The ApiInfo must be set through
 * setApiInfo before init runs. init also needs the injected context, so it has to run as a bean
 * init method after injection, as SwaggerConfig arranges. Each Docket is placed straight into the
 * bean factory as a singleton named by the module's mark, not declared as a bean method.
 */
package com.sydanex.framework.api.configuration;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.sydanex.framework.config.project.ModuleObj;
import com.sydanex.framework.config.project.ProjectInfoHolder;
import com.sydanex.framework.config.project.ProjectObj;
import com.sydanex.framework.core.utils.StringUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Contact;
import io.swagger.annotations.Example;
import io.swagger.annotations.ExampleProperty;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;
import io.swagger.annotations.Info;
import io.swagger.annotations.License;
import io.swagger.annotations.SecurityDefinition;
import io.swagger.annotations.SwaggerDefinition;
import io.swagger.annotations.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * api文档自动分组扫描器
 */
public class ApiDocAutoGroupScanner {

	/**
	 * Injected by Spring. init casts it to ConfigurableApplicationContext, so a context of another
	 * kind fails there with a ClassCastException.
	 */
	@Autowired
	private ApplicationContext ctx;

	/**
	 * One instance is shared by every Docket that init creates. It is null if setApiInfo was never
	 * called.
	 */
	private ApiInfo apiInfo;

	// 为每个api模块注册一个按模块包名分组的Docket
	protected void init() {

		ConfigurableApplicationContext configurableApplicationContext = (ConfigurableApplicationContext) ctx;

		// Access to the DefaultListableBeanFactory is what allows singletons to be registered at
		// runtime, after the configuration classes have been processed.
		DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) configurableApplicationContext
				.getBeanFactory();

		// Project and module metadata is initialised here, immediately before it is listed.
		ProjectInfoHolder.init();

		List<ProjectObj> scanProjectList = ProjectInfoHolder.getAllProjects();

		for (ProjectObj project : scanProjectList) {
			List<ModuleObj> moduleList = project.getModules();

			for (ModuleObj module : moduleList) {

				// A module gets a group only when it is flagged as an API module and has a
				// non-empty base package string. Other modules are skipped silently.
				if (module.getIsApiModule()
						&& StringUtils.isNotEmpty(module.getBasePackages())) {
					// The group name is the module name, and the annotation filter is the same as
					// in AbstractSwaggerConfig. The package filter uses the module's base packages
					// with every asterisk stripped, so "a.b.*" becomes "a.b.".
					Docket docket = new Docket(DocumentationType.SWAGGER_2).groupName(module.getName())
					.select()
					.apis(Predicates.or(new Predicate[] {
							RequestHandlerSelectors.withClassAnnotation(Api.class),
							RequestHandlerSelectors
									.withClassAnnotation(ApiImplicitParams.class),
							RequestHandlerSelectors
									.withClassAnnotation(ApiModel.class),
							RequestHandlerSelectors
									.withClassAnnotation(ApiOperation.class),
							RequestHandlerSelectors
									.withClassAnnotation(ApiResponses.class),
							RequestHandlerSelectors
									.withClassAnnotation(Contact.class),
							RequestHandlerSelectors
									.withClassAnnotation(Example.class),
							RequestHandlerSelectors
									.withClassAnnotation(ExampleProperty.class),
							RequestHandlerSelectors
									.withClassAnnotation(Extension.class),
							RequestHandlerSelectors
									.withClassAnnotation(ExtensionProperty.class),
							RequestHandlerSelectors
									.withClassAnnotation(Info.class),
							RequestHandlerSelectors
									.withClassAnnotation(License.class),
							RequestHandlerSelectors
									.withClassAnnotation(SecurityDefinition.class),
							RequestHandlerSelectors
									.withClassAnnotation(SwaggerDefinition.class),
							RequestHandlerSelectors.withClassAnnotation(Tag.class) }))

					.apis(RequestHandlerSelectors.basePackage(module.getBasePackages().replaceAll("\\*", "")))
					.paths(PathSelectors.any()).build().apiInfo(getApiInfo());
							// registerSingleton throws an IllegalStateException when the name is
							// already bound. Two modules with the same mark, or a mark that
							// matches an existing bean name, therefore abort init.
							defaultListableBeanFactory.registerSingleton(
									module.getMark(), docket);
				}
			}
		}
	}

	public void setApiInfo(ApiInfo apiInfo) {
		this.apiInfo = apiInfo;
	}

	private ApiInfo getApiInfo() {
		return this.apiInfo;
	}

}
