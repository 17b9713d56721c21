/*
 * Builds the springfox Swagger 2 documentation setup: a default Docket and an
 * ApiDocAutoGroupScanner that carries the same title and description. The Docket documents request
 * handlers that lie under the com.sydanex package and whose class has at least one of the listed
 * Swagger annotations. Subclasses decide which of these objects become beans. Both public methods
 * call the private apiInfo builder separately, so each gets its own ApiInfo instance.
 */
package com.sydanex.framework.api.configuration;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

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

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * swagger配置类
 */
public abstract class AbstractSwaggerConfig {

	/**
	 * 创建基础的Docket类例
	 * 
	 * @return Docket
	 */
	public Docket createRestApi() {
		// Repeated apis calls on the springfox selector are combined with AND. A handler therefore
		// needs one of the class annotations in the or-predicate and must also sit under
		// com.sydanex. No path is filtered out, and no group name is set.
		return new Docket(DocumentationType.SWAGGER_2)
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

				.apis(RequestHandlerSelectors.basePackage("com.sydanex"))
				.paths(PathSelectors.any()).build().apiInfo(apiInfo());
	}

	/**
	 * 创建ApiDocAutoGroupScanner类例
	 * 
	 * @return ApiDocAutoGroupScanner
	 */
	public ApiDocAutoGroupScanner createApiDocAutoGroupScanner() {
		// The scanner is built with plain new, so its @Autowired context field is filled only when
		// the returned object is registered as a Spring bean, which SwaggerConfig does.
		ApiDocAutoGroupScanner scanner = new ApiDocAutoGroupScanner();
		scanner.setApiInfo(apiInfo());
		return scanner;
	}

	/**
	 * The title and description are both "Web Api Docs". A change here shows in the default Docket
	 * and in every module group made by the scanner.
	 */
	private ApiInfo apiInfo() {
		return new ApiInfoBuilder().title("Web Api Docs")
				.description("Web Api Docs").build();
	}

}
