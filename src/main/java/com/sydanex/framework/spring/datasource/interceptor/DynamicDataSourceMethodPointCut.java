/*
 * Runtime pointcut that picks methods for data source switching. Its class filter admits classes
 * that carry @UseDynamicDataSource or match the type pattern. On each invocation, a method is
 * accepted if any registered matcher strategy accepts it. Strategies are built from class names
 * when the list is set, kept per class, and joined on the first match by the built-in annotation
 * strategy.
 */
package com.sydanex.framework.spring.datasource.interceptor;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.interceptor.matcher.IMethodMatcherStrategy;
import com.sydanex.framework.spring.datasource.annotation.UseDynamicDataSource;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.support.DynamicMethodMatcherPointcut;
import org.springframework.util.ClassUtils;

/**
 * <p>spring dynamic框架数据源方法切点</p>
 */
public class DynamicDataSourceMethodPointCut extends DynamicMethodMatcherPointcut {

    /**
     * A ConcurrentHashMap, so iteration order during matching is unspecified and null values are
     * rejected.
     */
    private Map<Class,IMethodMatcherStrategy> strategyMapper = new ConcurrentHashMap<Class, IMethodMatcherStrategy>(0);
    /** 方法拦截策略实现类 */
    private List<String> strategyClassList = null;
    /**
     * 类过滤使用的类型匹配模式
     */
    private String patten="com.sydanex..**";

    private static Logger logger = LoggerFactory.getLogger(DynamicDataSourceMethodPointCut.class);

    protected void setPatten(String patten) {
        this.patten = patten;
        // A null or empty pattern falls back to the default AspectJ type pattern.
        if(StringUtils.isEmpty(this.patten)){
            this.patten="com.sydanex..**";
        }
    }

    protected void setStrategyClassList(List<String> strategyClassList) {
        this.strategyClassList = strategyClassList;
        // Each call adds strategies for classes not yet mapped; entries from earlier calls stay.
        initMatchStrategys();
    }

    /**
     * 创建拦截策略类集合实例对象
     */
    private void initMatchStrategys() {
        if(strategyClassList==null){
            return;
        }
        for(String strategyClass : strategyClassList){
            if(StringUtils.isEmpty(strategyClass)){
                continue;
            }
            Class<?> clz=null;
            try {
                clz = ClassUtils.forName(strategyClass, null);
            }catch (Exception e) {
                logger.error("字符串{}转换方法拦截策略类对象失败:{}",strategyClass,e.getMessage());
            }
            // Names that fail to load are logged and skipped, as are classes already mapped.
            if(clz != null && !strategyMapper.containsKey(clz)){
                IMethodMatcherStrategy strategyObj=null;
                try {
                    // If the bean lookup throws or yields null (the map rejects a null value), the
                    // no-argument constructor is used instead; if that fails too, the class stays
                    // unmapped.
                    strategyObj=(IMethodMatcherStrategy)ServiceContext.getServiceByClass(clz);
                    strategyMapper.put(clz, strategyObj);
                }catch (Exception e) {
                    logger.error("在spring bean容器中未找到{}的实例bean",strategyClass);
                }
                if(strategyObj==null) {
                    try {
                        strategyObj = (IMethodMatcherStrategy)clz.newInstance();
                        strategyMapper.put(clz, strategyObj);
                    }catch (Exception e) {
                        logger.error("反射创建{}的实例失败:{}",strategyClass,e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public ClassFilter getClassFilter() {
        // A new filter is built on every call from the current pattern.
        return new TypePatternAnnotationClassFilter(patten,UseDynamicDataSource.class);
    }

    @Override
    public boolean matches(Method method, Class<?> targetClass, Object... args) {
        // Evaluated with the actual arguments on every call. The annotation strategy is added
        // here, so it is present even when no list was set.
        if(!strategyMapper.containsKey(DynamicDataSourceMethodMatcherStrategy.class)) {
            strategyMapper.put(DynamicDataSourceMethodMatcherStrategy.class, new DynamicDataSourceMethodMatcherStrategy());
        }
        boolean matched=false;
        for(Map.Entry<Class,IMethodMatcherStrategy> entry : strategyMapper.entrySet()) {
            IMethodMatcherStrategy strategy = entry.getValue();
            matched = strategy.matches(method, targetClass, args);
            // Strategies are combined as OR: the first that accepts ends the loop.
            if(matched) {
                break;
            }
        }
        return matched;
    }

}
