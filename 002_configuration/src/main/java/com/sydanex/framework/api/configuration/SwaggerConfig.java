package com.sydanex.framework.api.configuration;

import com.github.xiaoymin.swaggerbootstrapui.annotations.EnableSwaggerBootstrapUI;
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

import org.springframework.context.annotation.Bean;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * Turns on Swagger 2 document generation and the bootstrap UI for every Docket bean, including the
 * ones the scanner registers.
 */
@EnableSwagger2
@EnableSwaggerBootstrapUI
public class SwaggerConfig {
    /**
     * Default ungrouped docket covering every annotated controller under com.sydanex, so it overlaps
     * all the per-module groups.
     */
    @Bean
    public Docket createRestApi(){
        Docket dc = new Docket(DocumentationType.SWAGGER_2)
                .select()
                .apis(Predicates.or(
                        RequestHandlerSelectors.withClassAnnotation(Api.class),
                        RequestHandlerSelectors.withClassAnnotation(ApiImplicitParams.class),
                        RequestHandlerSelectors.withClassAnnotation(ApiModel.class),
                        RequestHandlerSelectors.withClassAnnotation(ApiOperation.class),
                        RequestHandlerSelectors.withClassAnnotation(ApiResponses.class),
                        RequestHandlerSelectors.withClassAnnotation(Contact.class),
                        RequestHandlerSelectors.withClassAnnotation(Example.class),
                        RequestHandlerSelectors.withClassAnnotation(ExampleProperty.class),
                        RequestHandlerSelectors.withClassAnnotation(Extension.class),
                        RequestHandlerSelectors.withClassAnnotation(ExtensionProperty.class),
                        RequestHandlerSelectors.withClassAnnotation(Info.class),
                        RequestHandlerSelectors.withClassAnnotation(License.class),
                        RequestHandlerSelectors.withClassAnnotation(SecurityDefinition.class),
                        RequestHandlerSelectors.withClassAnnotation(SwaggerDefinition.class),
                        RequestHandlerSelectors.withClassAnnotation(Tag.class)
                ))
                .apis(RequestHandlerSelectors.basePackage("com.sydanex"))
                .paths(PathSelectors.any())

                .build()
                .apiInfo(apiInfo());
        return dc;
    }

    /**
     * init runs after construction and after ctx is autowired. It registers the module Dockets,
     * which only works because init needs the injected context.
     */
    @Bean(initMethod = "init")
    public ApiDocAutoGroupScanner createApiDocAutoGroupScanner(){
        ApiDocAutoGroupScanner asps =new ApiDocAutoGroupScanner();
        // The scanner receives the same title and description as the default docket, so all groups
        // share one header.
        asps.setApiInfo(apiInfo());
        return asps;
    }

    /**
     * A new ApiInfo is built on each call; both dockets share the fixed title and description.
     */
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title("Web Api Docs")
                .description("Web Api Docs")
                .build();
    }
}
