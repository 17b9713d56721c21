/*
 * Extends Spring's placeholder configurer so that resolved properties can be read statically and
 * changed at runtime. When Spring calls processProperties, the instance stores itself and the
 * properties in static fields. It then scans every bean definition for string values written as a
 * single placeholder and records which bean property each key feeds, before placeholder resolution
 * proceeds as in the parent. The static getters resolve against the stored properties and return
 * an empty string before any processing has happened. refreshProperties changes a stored value,
 * while refreshBeanFieldValue pushes a new value into beans; both skip keys held in staticProps.
 */
package com.sydanex.framework.spring;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.obj.GenericKeyValueObj;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.FieldReflectionUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.core.Constants;
import org.springframework.util.ReflectionUtils;

/**
 * 配置加载.
 */
public class ContextPropertyConfigurer extends PropertyPlaceholderConfigurer {

    /**
     * Set by processProperties to the instance that processed properties; while null, the static
     * getters treat nothing as loaded.
     */
    private static ContextPropertyConfigurer configurer = null;

    /**
     * Maps the SYSTEM_PROPERTIES_MODE_* constant names visible on this class to their int values
     * for getSystemPropertiesMode.
     */
    private static final Constants constants = new Constants(ContextPropertyConfigurer.class);
    /** 静态配置项，不允许刷新 */
    protected static Properties staticProps = new Properties();
    /** 所有的配置项 */
    protected static Properties allProps = new Properties();
    /** sytemPropertiesMode配置项，值可能为：fallback,override,never */
    private String systemPropertiesModeName;

    /**
     * Kept so refreshBeanField can fetch beans by name at refresh time.
     */
    private BeanFactory beanFactory;

    /**
     * Used to skip this configurer's own definition when building the key map.
     */
    private String beanName;

    /**
     * bean中的字段属性与配置配置文件中的key的映射关系
     */
    private Map<String, List<GenericKeyValueObj<String, String>>> key2BeanFieldMapper = new HashMap<>(0);

    @Override
    public void setBeanName(String beanName) {
        this.beanName = beanName;
        super.setBeanName(beanName);
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
        super.setBeanFactory(beanFactory);
    }

    /**
     * The name is kept so the static getters can turn it back into the same mode number later.
     */
    @Override
    public void setSystemPropertiesModeName(String systemPropertiesMode) {
        super.setSystemPropertiesModeName(systemPropertiesMode);
        this.systemPropertiesModeName = systemPropertiesMode;

    }

    public String getSystemPropertiesModeName() {
        return this.systemPropertiesModeName;
    }

    /**
     * The name must match a constant, else Constants throws; a null name means the mode-name
     * setter was never called, and the default mode (fallback) applies.
     */
    private static int getSystemPropertiesMode(String systemPropertiesModeName) {
        if (systemPropertiesModeName == null) {
            return SYSTEM_PROPERTIES_MODE_FALLBACK;
        }
        return constants.asNumber(systemPropertiesModeName).intValue();
    }

    @Override
    protected void processProperties(ConfigurableListableBeanFactory beanFactoryToProcess, Properties props)
            throws BeansException {
        // The static getters read the same Properties object Spring passed in, so
        // refreshProperties later writes into that object.
        ContextPropertyConfigurer.configurer = this;
        allProps = props;
        // Mapping must run before super.processProperties, while definitions still hold their raw
        // placeholder strings; the parent replaces them in place, after which no keys would be
        // found.
        postProcessPropertyValues(beanFactoryToProcess);
        super.processProperties(beanFactoryToProcess, props);
    }

    /**
     * 刷新配置
     *
     * @param key   配置的key
     * @param value 配置的value
     */
    public static void refreshProperties(String key, String value) {
        // Empty keys and keys listed in staticProps are ignored; other keys are added or
        // overwritten in allProps, which affects later getPropertyValue calls but not values
        // already injected into beans.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (staticProps.containsKey(key)) {
            return;
        }
        allProps.put(key, value);
    }

    /**
     * 获得配置属性。
     *
     * @param propName 属性名称
     * @return String类型的属性值
     */
    public static String getPropertyValue(String propName) {
        // Before processProperties has run there is nothing to resolve from, so an empty string is
        // returned.
        if (configurer == null) {
            return "";
        }
        // The parent's resolvePlaceholder applies the mode: fallback checks allProps first and
        // then system properties, override checks the system property first, and never uses
        // allProps only.
        return configurer.resolvePlaceholder(propName, allProps,
                getSystemPropertiesMode(configurer.getSystemPropertiesModeName()));
    }

    /**
     * 获得配置属性。
     *
     * @param propName 属性名称
     * @param def      默认值
     * @return String类型的属性值
     */
    public static String getPropertyValue(String propName, String def) {
        // An empty result, such as the empty string returned before initialisation, is replaced by
        // def.
        String val = getPropertyValue(propName);
        return StringUtils.isEmpty(val) ? def : val;
    }

    /**
     * 获得配置属性。
     *
     * @param propName 属性名称
     * @return String类型的属性值
     */
    public static String getPropertyValue(String propName, String def, String systemPropertiesModeName) {
        // Unlike the two-argument form, this returns an empty string rather than def when nothing
        // is loaded yet.
        if (configurer == null) {
            return "";
        }
        // The mode name given here must be one of the constant names, or null for fallback.
        String val = configurer.resolvePlaceholder(propName, allProps, getSystemPropertiesMode(systemPropertiesModeName));

        return StringUtils.isEmpty(val) ? def : val;
    }

    public static String getSystemPropertyValue(String propName) {
        if (configurer == null) {
            return "";
        }
        // Uses the parent's system-property lookup, which does not consult allProps.
        return configurer.resolveSystemProperty(propName);
    }

    public static String getSystemPropertyValue(String propName, String def) {
        String val = getSystemPropertyValue(propName);
        return StringUtils.isEmpty(val) ? def : val;
    }

    /**
     * 获取配置工厂。
     *
     * @return 配置工厂
     */
    public static ContextPropertyConfigurer getInstance() {
        return configurer;
    }

    /**
     * 初始化bean字段与配置key的映射关系：key -> List(beanFieldName,beanName)
     *
     * @param beanFactoryToProcess
     */
    private void postProcessPropertyValues(ConfigurableListableBeanFactory beanFactoryToProcess) {
        // Visits every bean definition registered in the factory at this point.
        String[] beanNames = beanFactoryToProcess.getBeanDefinitionNames();
        // 遍历所有的beanDefinition对象，读取bean字段与配置key的映射关系
        for (String curName : beanNames) {
            BeanDefinition bd = beanFactoryToProcess.getBeanDefinition(curName);
            postProcessPropertyValues(bd.getPropertyValues(), curName);
        }

    }

    /**
     * 初始化bean字段与配置key的映射关系：key -> List(beanFieldName,beanName)
     *
     * @param pvs
     * @param beanName
     */
    private void postProcessPropertyValues(PropertyValues pvs, String beanName) {
        if (this.key2BeanFieldMapper == null) {
            this.key2BeanFieldMapper = new HashMap<>(0);
        }
        // 略过动态配置类
        if (beanName.equals(this.beanName)) {
            return;
        }
        PropertyValue[] pvArray = pvs.getPropertyValues();
        for (PropertyValue pv : pvArray) {
            // 找到字符串类型的字段，并且字段值是const key格式，例如${db.name}
            if (pv.getValue() instanceof TypedStringValue) {
                // 字段名称，例如dbName
                String propertyName = pv.getName();
                // 字段值，例如${db.name}
                String typeStringVal = ((TypedStringValue) pv.getValue()).getValue();
                // Null becomes empty and surrounding spaces are trimmed, so "  ${db.name} " still
                // matches.
                if (typeStringVal == null) {
                    typeStringVal = "";
                }
                typeStringVal = typeStringVal.trim();
                // Only a value that is one whole placeholder counts, so "jdbc:${db.url}" is
                // ignored. The key is cut after the prefix and before the last character; for
                // example, "${db.name}" gives "db.name".
                if (typeStringVal.startsWith(this.placeholderPrefix) && typeStringVal.endsWith(this.placeholderSuffix)) {
                    // 找到配置文件里的const key，例如db.name
                    String key = typeStringVal.substring(this.placeholderPrefix.length(), typeStringVal.length() - 1);
                    // One key can feed several bean properties, so each key maps to a list of
                    // (property name, bean name) pairs. Repeated pairs are appended, not merged.
                    List<GenericKeyValueObj<String, String>> keyFieldList = this.key2BeanFieldMapper.get(key);
                    if (keyFieldList == null) {
                        keyFieldList = new ArrayList<>(0);
                        this.key2BeanFieldMapper.put(key, keyFieldList);
                    }
                    GenericKeyValueObj<String, String> beanPropertyField = new GenericKeyValueObj<>();
                    beanPropertyField.setKey(propertyName);
                    beanPropertyField.setValue(beanName);
                    keyFieldList.add(beanPropertyField);
                }
            }
        }
    }

    /**
     * 刷新指定key的配置项的值
     *
     * @param key   配置项名称
     * @param value 配置项新值
     */
    public void refreshBeanFieldValue(String key, String value) {
        // Empty keys and static keys are ignored. Otherwise the value goes to every recorded
        // property for the key, each bean fetched from the factory by name. allProps itself is not
        // updated here.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (staticProps.containsKey(key)) {
            return;
        }
        // A key with no recorded placeholder has no targets and is ignored.
        List<GenericKeyValueObj<String, String>> keyFieldList = this.key2BeanFieldMapper.get(key);
        if (keyFieldList == null || keyFieldList.size() == 0) {
            return;
        }
        for (GenericKeyValueObj<String, String> keyValueObj : keyFieldList) {
            refreshBeanField(keyValueObj.getKey(), value, null, keyValueObj.getValue());
        }

    }

    /**
     * 增量刷新指定key的配置项的值
     *
     * @param key      配置项名称
     * @param value    配置项新值
     * @param beanName 动态bean名称
     * @param bean     配置值对象
     */
    public void refreshBeanFieldValue(String key, String value, String beanName, Object bean) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (staticProps.containsKey(key)) {
            return;
        }
        // beanName is required here because it picks which of the key's targets to update.
        if (StringUtils.isEmpty(beanName)) {
            return;
        }
        List<GenericKeyValueObj<String, String>> keyFieldList = this.key2BeanFieldMapper.get(key);

        if (keyFieldList == null || keyFieldList.size() == 0) {
            return;
        }
        // Only the first recorded pair for that bean is refreshed; a non-null bean argument is
        // written directly instead of being looked up by name.
        for (GenericKeyValueObj<String, String> keyValueObj : keyFieldList) {
            if (beanName.equals(keyValueObj.getValue())) {
                this.refreshBeanField(keyValueObj.getKey(), value, bean, beanName);
                break;
            }
        }
    }

    private void refreshBeanField(final String beanField, final String value, Object bean, final String beanName) {
        if (StringUtils.isEmpty(beanField)) {
            return;
        }
        // A missing bean object is fetched from the factory by name, which creates it if it has
        // not been created yet.
        if (bean == null && StringUtils.isNotEmpty(beanName)) {
            bean = beanFactory.getBean(beanName);
        }
        if (bean == null) {
            return;
        }
        // 先用spring的反射工具类查找
        BeanWrapper beanWrapper = new BeanWrapperImpl(bean);
        PropertyDescriptor propertyDescriptor = null;
        PropertyDescriptor[] propertyDescriptors = beanWrapper.getPropertyDescriptors();
        if (propertyDescriptors != null && propertyDescriptors.length > 0) {
            // The scan does not stop at a match; property names are unique per class, so the
            // chosen descriptor is the same.
            for (PropertyDescriptor item : propertyDescriptors) {
                if (beanField.equals(item.getName())) {
                    propertyDescriptor = item;
                }
            }
        }
        // A property with no setter, or no property of that name, falls through to field
        // reflection.
        if (propertyDescriptor != null && propertyDescriptor.getWriteMethod() != null) {
            beanWrapper.setPropertyValue(beanField, value);
        } else {
            // 如果spring的反射工具类没有找到，再用java本身的反射机制查找
            final Object finalBean = bean;
            // doWithFields visits the fields of the class and its superclasses, so every field
            // with that name in the hierarchy is set, including private ones. The string is
            // converted for the field's type by FieldReflectionUtil.parseValue.
            ReflectionUtils.doWithFields(bean.getClass(), new ReflectionUtils.FieldCallback() {

                public void doWith(Field fieldItem) throws IllegalArgumentException, IllegalAccessException {
                    if (beanField.equals(fieldItem.getName())) {
                        try {
                            Object valueObj = FieldReflectionUtil.parseValue(fieldItem.getType(), value);
                            fieldItem.setAccessible(true);
                            fieldItem.set(finalBean, valueObj);
                        } catch (IllegalAccessException e) {
                            // ProgramException must be unchecked, since doWith declares only
                            // IllegalArgumentException and IllegalAccessException.
                            throw new ProgramException(e);
                        }
                    }
                }
            });
        }
    }
}
