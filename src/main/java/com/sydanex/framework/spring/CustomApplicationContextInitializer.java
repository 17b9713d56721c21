/*
 * Prepares a Spring context before refresh. It builds one Properties object from several sources
 * and hands it to ConfContextPropertyConfigurer, then adds the framework's application.properties
 * as the first property source and applies its profile settings. The merge order sets precedence:
 * the conf file, then values from "Config resource" sources, then bootstrap sources, then JVM
 * system properties, with each later putAll overwriting earlier keys. For each of the two files, a
 * copy under the config home is preferred over the classpath copy. A failure in either loading
 * stage is printed and does not stop startup.
 */
package com.sydanex.framework.spring;

import com.sydanex.framework.conf.ConfContextPropertyConfigurer;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.utils.ApplicationUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * spring 初始化
 */
public class CustomApplicationContextInitializer
        implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    /**
     * This form leaves ApplicationUtil.mainClass as it is.
     */
    public CustomApplicationContextInitializer() {

    }

    /**
     * The main class is stored statically and used by ApplicationUtil to find the application
     * home and the config home.
     */
    public CustomApplicationContextInitializer(Class<?> main) {
        ApplicationUtil.mainClass = main;
    }

    public void initialize(ConfigurableApplicationContext applicationContext) {

        String configHome = ApplicationUtil.getWebAppConfigHome();
        ResourcePropertySource confPropertyResource = null;
        try {
            // The file under the config home wins, and the classpath copy is used only when that
            // file is absent. If the classpath resource is missing too, the exception is printed
            // and the merged properties start empty.
            File cfgFile = new File(configHome, "/config/conf/application-conf.properties");
            if (cfgFile.exists()) {
                confPropertyResource = new ResourcePropertySource(new FileSystemResource(cfgFile));
            }
            if (confPropertyResource == null) {
                confPropertyResource = new ResourcePropertySource(
                        "classpath:/config/conf/application-conf.properties");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Properties properties = new Properties();
        if (confPropertyResource != null) {
            properties.putAll(confPropertyResource.getSource());
        }

        //==优先使用远程配置中心的配置
        Properties otherRemoteProperties = new Properties();
        // Property sources are scanned in the environment's order and matched by name prefix.
        MutablePropertySources mutablePropertySources = applicationContext.getEnvironment().getPropertySources();
        Iterator<PropertySource<?>> iterator = mutablePropertySources.iterator();

        while (iterator.hasNext()) {
            PropertySource<?> propertySource = iterator.next();
            // Bootstrap sources are collected separately so they can be applied after the local
            // sources and override them.
            if (propertySource.getName().startsWith("bootstrapProperties")) {
                otherRemoteProperties.putAll((Map<? extends Object, ? extends Object>) propertySource.getSource());
            }

            // Values from these sources are turned into strings with toString before being merged.
            if (propertySource.getName().startsWith("Config resource 'class path resource")) {
                Map<String, Object> sourceMap = new HashMap<>(0);
                Map<String, Object> sourceMapTmp = (Map<String, Object>) propertySource.getSource();
                for (Map.Entry<String, Object> entry : sourceMapTmp.entrySet()) {
                    String key = entry.getKey();
                    Object value = null;
                    if (entry.getValue() != null) {
                        value = entry.getValue().toString();
                    }
                    sourceMap.put(key, value);
                }
                properties.putAll(sourceMap);
            }
        }
        //远程配置覆盖本地配置
        properties.putAll(otherRemoteProperties);

        // JVM system properties are applied last, so they override every other source here.
        properties.putAll(applicationContext.getEnvironment().getSystemProperties());

        // The text before the first "-" in the context id becomes the application name; for
        // example, "orders-1" gives "orders".
        String contextId = applicationContext.getId().split("-")[0];
        properties.put("spring.application.name", contextId);
        // For a generic id ("application" or one containing ":"), the name is replaced by
        // conf.appname when that is set. Otherwise the id seeds conf.appname unless it is already
        // present.
        if ("application".equals(contextId) || contextId.indexOf(":") >= 0) {
            if (StringUtils.isNotEmpty(properties.getProperty("conf.appname", ""))) {
                properties.put("spring.application.name", properties.getProperty("conf.appname") );
            }
        } else {
            properties.putIfAbsent("conf.appname", contextId);
        }

        //====================加载应用配置===============
        try {
            // The merged properties go to the framework configurer; a failure here is printed and
            // context setup continues.
            ConfContextPropertyConfigurer contextConfigurer = new ConfContextPropertyConfigurer();
            contextConfigurer.initContextProperties(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ResourcePropertySource appPropertyResource = null;
            // This uses the same choice of config-home file first and classpath copy second, here
            // for the framework properties.
            File appCfgFile = new File(configHome, "/framework/application.properties");
            if (appCfgFile.exists()) {
                appPropertyResource = new ResourcePropertySource(new FileSystemResource(appCfgFile));
            }
            if (appPropertyResource == null) {
                appPropertyResource = new ResourcePropertySource(
                        "classpath:/framework/application.properties");
            }
            // addFirst gives these entries the highest precedence among the environment's property
            // sources.
            applicationContext.getEnvironment().getPropertySources().addFirst(appPropertyResource);
            if (appPropertyResource != null) {
                // Comma-separated profile lists, for example "dev,local", set the default and
                // active profiles. An absent or empty property leaves the environment's profiles
                // unchanged.
                String defaultProfiles = appPropertyResource.getProperty("spring.profiles.default") == null ? ""
                        : appPropertyResource.getProperty("spring.profiles.default").toString();
                if (StringUtils.isNotEmpty(defaultProfiles)) {
                    applicationContext.getEnvironment().setDefaultProfiles(defaultProfiles.split(","));
                }

                String activeProfiles = appPropertyResource.getProperty("spring.profiles.active") == null ? ""
                        : appPropertyResource.getProperty("spring.profiles.active").toString();
                if (StringUtils.isNotEmpty(activeProfiles)) {
                    applicationContext.getEnvironment().setActiveProfiles(activeProfiles.split(","));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
