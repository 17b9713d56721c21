package com.sydanex.framework.api.configuration;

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
 * 按项目模块自动注册接口文档分组
 */
public class ApiDocAutoGroupScanner {

    @Autowired
    private ApplicationContext ctx;
    /**
     * api信息
     */
    private ApiInfo apiInfo;

    /**
     * Registers one Docket singleton per API module in the DefaultListableBeanFactory
     */
    protected void init() {

        // The casts assume the context is a ConfigurableApplicationContext whose bean factory is a
        // DefaultListableBeanFactory; any other context type fails here with a ClassCastException.
        ConfigurableApplicationContext configurableApplicationContext = (ConfigurableApplicationContext) ctx;
        // 获取bean工厂并转换为DefaultListableBeanFactory
        DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) configurableApplicationContext
                .getBeanFactory();

        // Project data is loaded before it is read, so getAllProjects sees the current module
        // list.
        ProjectInfoHolder.init();
        List<ProjectObj> scanProjectList = ProjectInfoHolder.getAllProjects();
        for (ProjectObj project : scanProjectList) {
            List<ModuleObj> moduleList = project.getModules();

            for (ModuleObj module : moduleList) {
                // Modules that are not API modules, or that have no base package, get no group. An
                // empty package would otherwise select every controller.
                if (module.getIsApiModule() && StringUtils.isNotEmpty(module.getBasePackages())) {
                    // One Docket per qualifying module, named by the module name. A controller is
                    // included only when its class carries one of the listed swagger annotations
                    // and it lies under the module's base package; both apis filters must match.
                    Docket dc = new Docket(DocumentationType.SWAGGER_2)
                            .groupName(module.getName())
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
                            .apis(RequestHandlerSelectors.basePackage(module.getBasePackages().replaceAll("\\*","")))
                            .paths(PathSelectors.any())
                            .build()
                            .apiInfo(getApiInfo());
                    // The module mark is used as the bean name, so two API modules with the same
                    // mark make registerSingleton throw, as does a mark that clashes with an
                    // existing bean name. Singletons registered this way skip bean post-processing
                    // and init callbacks.
                    defaultListableBeanFactory.registerSingleton(module.getMark(), dc);
                }
            }

        }

    }


    public void setApiInfo(ApiInfo apiInfo) {
        this.apiInfo = apiInfo;
    }

    /**
     * Returns whatever setApiInfo stored; it is null if the setter was never called, and then
     * every group is built without API info.
     */
    private ApiInfo getApiInfo() {
        return apiInfo;
    }
}
