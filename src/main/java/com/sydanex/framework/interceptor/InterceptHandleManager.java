/*
 * Finds interceptor handlers on the classpath and serves them by mark and namespace.
 * scanInterceptHandles rebuilds two maps keyed "namespace.mark". Classes implementing
 * IBeforeHandle or IAfterHandle are instantiated directly, and subclasses of AbstractHandleFactory
 * add the handlers their factory returns for each annotated method. The scan runs in the
 * constructor and again whenever a non-empty scan or exclude pattern is set. getBeforeHandle and
 * getAfterHandle read those maps: with a namespace they try the exact key, then wildcard
 * namespaces stored in keys; without one they try the bare mark, then the base package of the
 * module matching the caller's class.
 */
package com.sydanex.framework.interceptor;

import com.sydanex.framework.config.project.ModuleObj;
import com.sydanex.framework.config.project.ProjectInfoHolder;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.PropertyUtil;
import com.sydanex.framework.interceptor.annotation.AfterHandleMark;
import com.sydanex.framework.interceptor.annotation.BeforeHandleMark;
import com.sydanex.framework.interceptor.annotation.HandleNameSpace;
import com.sydanex.framework.interceptor.handle.AbstractHandleFactory;
import com.sydanex.framework.interceptor.handle.IAfterHandle;
import com.sydanex.framework.interceptor.handle.IBeforeHandle;
import com.sydanex.framework.spring.utils.ClassUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.PatternMatchUtils;

//拦截处理管理中心
public final class InterceptHandleManager {
    private final static Logger log = LoggerFactory.getLogger(InterceptHandleManager.class);
    //保存所有的IBefore处理实例,key为"命名空间.处理标识"，处理标识取自BeforeHandleMark的value值，值为IBefore处理实例
    private Map<String, IBeforeHandle> beforeHandlesMap = new HashMap<>(0);
    //保存所有的IAfter处理实例,key为"命名空间.处理标识"，处理标识取自AfterHandleMark的value值，值为IAfter处理实例
    private Map<String, IAfterHandle> afterHandlesMap = new HashMap<>(0);

    //拦截器拦截处理的扫描路径(正向匹配),如:com.sydanex.**,com.wc*kj.**,**可以匹配多级包路径
    private String scanPackagePattens = "com.sydanex.**";
    //排除拦截器的扫描路径(反向匹配),如:com.sydanex.spring.**
    private String excludePackagePattens = "";

    /**
     * Scans with the default pattern right away; each setter called afterwards with a non-empty
     * value scans again, so setting both patterns means three scans.
     */
    public InterceptHandleManager() {
        //初始化拦截处理管理器，按扫描路径扫描拦截处理类
        scanInterceptHandles();
    }

    /**
     * The constructor has already scanned, so a new value scans again. "**" is appended to the whole
     * string, so a comma-separated value gets it only on its last entry.
     */
    public void setScanPackagePattens(String scanPackagePattens) {
        if (StringUtils.isNotEmpty(scanPackagePattens)) {
            // For example "com.foo." becomes "com.foo.**".
            this.scanPackagePattens = scanPackagePattens + "**";
            scanInterceptHandles();
        }
    }

    /**
     * Same rule as the scan pattern: "**" is appended only to the final comma-separated entry, and a
     * new value scans again.
     */
    public void setExcludePackagePattens(String excludePackagePattens) {
        if (StringUtils.isNotEmpty(excludePackagePattens)) {
            this.excludePackagePattens = excludePackagePattens + "**";
            scanInterceptHandles();
        }
    }

    /**
     * 根据处理标识和命名空间获取对应的IBefore接口实现类
     *
     * @param clz        当前字段所属类对象
     * @param handleMark 实现类的处理标识，一般与注解的值保持一致
     * @param nameSpace  实现类的命名空间，即IBefore接口实现类所在包路径(支持通配符)
     * @return IBefore接口实现类
     */
    public IBeforeHandle getBeforeHandle(Class<?> clz, String handleMark, String nameSpace) {
        // Returns null when no key matches. With a namespace, clz is not used, but handleMark must
        // be non-null for the wildcard loop, which calls equals on it.
        IBeforeHandle result = null;
        if (StringUtils.isNotEmpty(nameSpace)) {
            result = beforeHandlesMap.get(nameSpace + "." + handleMark);
            if (result == null) {
                //明细级别未找到对应的IBefore时，按命名空间通配符匹配查找
                for (Map.Entry<String, IBeforeHandle> entry : beforeHandlesMap.entrySet()) {
                    String key = entry.getKey();
                    // The last dot splits a key into namespace and mark, so marks cannot contain
                    // dots; keys with no dot or only a leading one are skipped. For key
                    // "com.a.*.check" the mark is "check" and the pattern part is "com.a.*".
                    int lastIndex = key.lastIndexOf(".");
                    if (lastIndex < 1) {
                        continue;
                    }
                    String mark = key.substring(lastIndex + 1);
                    if (!handleMark.equals(mark)) {
                        continue;
                    }
                    String pattens = key.substring(0, lastIndex);
                    // The stored namespace is the pattern and the requested one is the text, so a
                    // handler stored under "com.a.*" answers a request for "com.a.order"; a
                    // comma-separated stored namespace matches if any entry does.
                    String[] pattenArr = pattens.split(",");
                    for (String patten : pattenArr) {
                        if (PatternMatchUtils.simpleMatch(patten, nameSpace)) {
                            result = entry.getValue();
                            break;
                        }
                    }
                    // Stops the outer loop once the inner loop has found a match.
                    if (result != null) {
                        break;
                    }
                }
            }
        } else {
            // With no namespace the bare mark is tried first; clz must be non-null here, since its
            // name selects the module for the second try.
            result = beforeHandlesMap.get(handleMark);
            if (result == null) {
                //明细级别未找到对应的IBefore时，切换到模块级别查找
                ModuleObj moduleObj = ProjectInfoHolder.matchModule(clz.getName());
                if (moduleObj != null && StringUtils.isNotEmpty(moduleObj.getBasePackages())) {
                    // Module fallback key: base package "com.a" and mark "check" give
                    // "com.a.check".
                    result = beforeHandlesMap.get(moduleObj.getBasePackages() + "." + handleMark);
                }
            }
        }
        return result;
    }

    /**
     * 根据处理标识和命名空间获取对应的IAfter接口实现类
     *
     * @param clz        当前字段所属类对象
     * @param handleMark 实现类的处理标识，一般与注解的值保持一致
     * @param nameSpace  实现类的命名空间，即IAfter接口实现类所在包路径(支持通配符)
     * @return IAfter接口实现类
     */
    public IAfterHandle getAfterHandle(Class<?> clz, String handleMark, String nameSpace) {
        // Same lookup order and rules as getBeforeHandle, applied to afterHandlesMap.
        IAfterHandle result = null;
        if (StringUtils.isNotEmpty(nameSpace)) {
            result = afterHandlesMap.get(nameSpace + "." + handleMark);
            if (result == null) {
                //明细级别未找到对应的IAfter时，按命名空间通配符匹配查找
                for (Map.Entry<String, IAfterHandle> entry : afterHandlesMap.entrySet()) {
                    String key = entry.getKey();
                    int lastIndex = key.lastIndexOf(".");
                    if (lastIndex < 1) {
                        continue;
                    }
                    String mark = key.substring(lastIndex + 1);
                    if (!handleMark.equals(mark)) {
                        continue;
                    }
                    String pattens = key.substring(0, lastIndex);
                    String[] pattenArr = pattens.split(",");
                    for (String patten : pattenArr) {
                        if (PatternMatchUtils.simpleMatch(patten, nameSpace)) {
                            result = entry.getValue();
                            break;
                        }
                    }
                    if (result != null) {
                        break;
                    }
                }
            }
        } else {
            result = afterHandlesMap.get(handleMark);
            if (result == null) {
                //明细级别未找到对应的IAfter时，切换到模块级别查找
                ModuleObj moduleObj = ProjectInfoHolder.matchModule(clz.getName());
                if (moduleObj != null && StringUtils.isNotEmpty(moduleObj.getBasePackages())) {
                    result = afterHandlesMap.get(moduleObj.getBasePackages() + "." + handleMark);
                }
            }
        }
        return result;
    }

    /**
     * 程序启动开始扫描配置的拦截处理类
     */

    private void scanInterceptHandles() {
        // A blank pattern falls back to the default package pattern.
        String scanPattens = StringUtils.isEmpty(scanPackagePattens) ? "com.sydanex.**" : scanPackagePattens;
        // Both maps are rebuilt from scratch, so a rescan drops handlers that only earlier
        // patterns found.
        beforeHandlesMap.clear();
        afterHandlesMap.clear();
        // Runs before any module matching in the loop below.
        ProjectInfoHolder.init();
        String[] pattens = scanPattens.split(",");
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        // The caching factory reuses parsed class metadata for resources met again during this
        // scan.
        MetadataReaderFactory factory = new CachingMetadataReaderFactory(resolver);
        String CLASS_RESOURCE_PATTERN = "/**/*.class";
        for (String patten : pattens) {
            String scanPath = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX
                    + ClassUtils.convertClassNameToResourcePath(patten)
                    + CLASS_RESOURCE_PATTERN;
            log.info("开始扫描路径：{} ......", scanPath);
            try {
                Resource[] resources = resolver.getResources(scanPath);
                for (Resource resource : resources) {
                    if (resource.isReadable()) {//跳过不可读的资源
                        try {
                            MetadataReader reader = factory.getMetadataReader(resource);
                            String className = reader.getClassMetadata().getClassName();
                            // Loading the class can throw; that error, like any other for this
                            // resource, is logged below and the scan moves on.
                            Class<?> clz = ClassUtils.forName(className, null);
                            //如果配置了不需要扫描的包路径,则判断当前类是否需要排除
                            if (StringUtils.isNotEmpty(excludePackagePattens)) {
                                boolean isNeedAnalyze = true;
                                for (String epatten : excludePackagePattens.split(",")) {
                                    if (PatternMatchUtils.simpleMatch(epatten, className)) {
                                        isNeedAnalyze = false;
                                        break;
                                    }
                                }
                                if (!isNeedAnalyze) {
                                    continue;
                                }
                            }
                            //跳过IBefore/IAfter接口本身以及AbstractHandleFactory的内部类
                            if (IBeforeHandle.class.equals(clz) || IAfterHandle.class.equals(clz) || clz.getName().startsWith(AbstractHandleFactory.class.getName() + "$")) {
                                continue;
                            }
                            String simpleName = clz.getSimpleName();
                            //当前类是否拦截处理类的标识，满足AOP环绕拦截:1、是否实现IBeforeHandle接口;2、是否实现IAfterHandle接口;3、是否包引用AbstractHandleFactory类并且自身继承于AbstractHandleFactory方法上是否有注解
                            String nameSpace = "";
                            //首先判断实现类上是否设置命名空间
                            HandleNameSpace nameSpaceMark = clz.getAnnotation(HandleNameSpace.class);
                            // Namespace order: the annotation value, then the matching module's
                            // base package, then the package left after removing the simple name.
                            if (nameSpaceMark != null) {
                                nameSpace = nameSpaceMark.value();
                            }
                            if (StringUtils.isEmpty(nameSpace)) {
                                //实现类上未设置命名空间时，判断是否通过配置文件配置了命名空间
                                ModuleObj moduleObj = ProjectInfoHolder.matchModule(className);
                                if (moduleObj != null) {
                                    nameSpace = moduleObj.getBasePackages();
                                } else {
                                    // replaceAll takes a regex, so the leading "." matches any
                                    // character: "com.a.Foo" gives "com.a", and a nested
                                    // "com.a.Outer$Inner" gives "com.a.Outer".
                                    nameSpace = className.replaceAll("." + simpleName, "");
                                }
                            }
                            String handleMark = "";
                            // Both interfaces can match; each takes its own mark or the default one.
                            Class<?>[] allInterFace = ClassUtils.getAllInterfacesForClass(clz);
                            for (Class<?> interfaceClz : allInterFace) {
                                if (IBeforeHandle.class.equals(interfaceClz) || IAfterHandle.class.equals(interfaceClz)) {
                                    // Reset for each matching interface so the before mark never
                                    // carries into the after branch.
                                    handleMark = "";
                                    if (IBeforeHandle.class.equals(interfaceClz)) {
                                        //实现IBeforeHandle的实现类时：如果不设置handleMark时，默认取类名的第一个字母转成小写作为handleMark的值
                                        BeforeHandleMark beforeHandleMark = clz.getAnnotation(BeforeHandleMark.class);
                                        if (beforeHandleMark != null) {
                                            handleMark = beforeHandleMark.value();
                                        }
                                        if (StringUtils.isEmpty(handleMark)) {
                                            // Default mark example: "CheckLogin" becomes
                                            // "checkLogin".
                                            handleMark = simpleName.substring(0, 1).toLowerCase() + simpleName.substring(1);
                                        }
                                        // Needs an instantiable class with a no-arg constructor;
                                        // an abstract implementation throws here and is only
                                        // logged. A class implementing both interfaces gets two
                                        // separate instances, and a later class with the same key
                                        // replaces an earlier one.
                                        IBeforeHandle bhandle = (IBeforeHandle) clz.newInstance();
                                        beforeHandlesMap.put(nameSpace + "." + handleMark, bhandle);
                                    } else {
                                        //实现IAfterHandle的实现类时：如果不设置handleMark时，默认取类名的第一个字母转成小写作为handleMark的值
                                        AfterHandleMark afterHandleMark = clz.getAnnotation(AfterHandleMark.class);
                                        if (afterHandleMark != null) {
                                            handleMark = afterHandleMark.value();
                                        }
                                        if (StringUtils.isEmpty(handleMark)) {
                                            handleMark = simpleName.substring(0, 1).toLowerCase() + simpleName.substring(1);
                                        }
                                        IAfterHandle ahandle = (IAfterHandle) clz.newInstance();
                                        afterHandlesMap.put(nameSpace + "." + handleMark, ahandle);
                                    }
                                }
                            }
                            // Factory handling applies only to proper subclasses whose root
                            // parent, as PropertyUtil reports it, is AbstractHandleFactory. The
                            // namespace rules are the same as above, but the mark defaults to the
                            // method name.
                            Class<?> rootClass = PropertyUtil.getRootParentClass(clz);
                            if (AbstractHandleFactory.class.equals(rootClass) && !clz.equals(rootClass)) {
                                // The factory is created lazily, at most once per class, and only
                                // if an annotated method exists.
                                AbstractHandleFactory handleFactory = null;
                                Map<String, Method> methodsMap = getClassMethods(clz);
                                for (Map.Entry<String, Method> entry : methodsMap.entrySet()) {
                                    Method method = entry.getValue();
                                    //处理Before方法
                                    BeforeHandleMark bMark = method.getAnnotation(BeforeHandleMark.class);
                                    if (bMark != null) {
                                        handleMark = bMark.value();
                                        if (StringUtils.isEmpty(handleMark)) {
                                            handleMark = method.getName();
                                        }
                                        if (handleFactory == null) {
                                            handleFactory = (AbstractHandleFactory) clz.newInstance();
                                        }
                                        // The factory maps the mark to a handler; a null result
                                        // registers nothing.
                                        IBeforeHandle bhandle = handleFactory.getBeforeHandle(handleMark);
                                        if (bhandle != null) {
                                            beforeHandlesMap.put(nameSpace + "." + handleMark, bhandle);
                                        }
                                    }
                                    handleMark = "";
                                    //处理After方法
                                    AfterHandleMark aMark = method.getAnnotation(AfterHandleMark.class);
                                    if (aMark != null) {
                                        handleMark = aMark.value();
                                        if (StringUtils.isEmpty(handleMark)) {
                                            handleMark = method.getName();
                                        }
                                        if (handleFactory == null) {
                                            handleFactory = (AbstractHandleFactory) clz.newInstance();
                                        }
                                        IAfterHandle ahandle = handleFactory.getAfterHandle(handleMark);
                                        if (ahandle != null) {
                                            afterHandlesMap.put(nameSpace + "." + handleMark, ahandle);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failing class only loses its remaining registrations; entries it
                            // already added stay and the loop continues.
                            log.error("文件{}读写异常：{}", resource.getFilename(), e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                // A pattern that cannot be resolved is skipped; the other patterns are still
                // scanned.
                log.error("扫描路径{}出现IO读写异常：{}", scanPath, e.getMessage());
            }
            log.info("路径：{} 扫描结束......", scanPath);
        }
    }

    /**
     * 获取类下所有含有注解的方法集合,支持递归处理
     */
    private Map<String, Method> getClassMethods(Class<?> clz) {
        Map<String, Method> result = new HashMap<>(0);
        // Recursion stops at AbstractHandleFactory, so its own annotated methods never count, and
        // calling this on it yields an empty map.
        if (AbstractHandleFactory.class.equals(clz)) {
            return result;
        }
        // getMethods lists public methods only, inherited ones included, so annotated non-public
        // methods are ignored.
        Method[] methods = clz.getMethods();
        for (Method method : methods) {
            BeforeHandleMark bMark = method.getAnnotation(BeforeHandleMark.class);
            AfterHandleMark aMark = method.getAnnotation(AfterHandleMark.class);
            if (bMark != null || aMark != null) {
                // Within one class, the first method seen per key is kept.
                String methodMark = ClassUtil.getMethodDetailInfo(method);
                if (!result.containsKey(methodMark)) {
                    result.put(methodMark, method);
                }
            }
        }
        if (PropertyUtil.hasParentClass(clz)) {
            // Superclass results are merged last and replace any entry with the same key found
            // above.
            result.putAll(getClassMethods(clz.getSuperclass()));
        }
        return result;
    }
}
