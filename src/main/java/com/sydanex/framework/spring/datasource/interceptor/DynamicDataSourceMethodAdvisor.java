/*
 * Spring AOP advisor that pairs a pointcut, which selects methods for data source switching, with
 * the interceptor that sets the thread's data source mark around them. Both parts are built on
 * demand. The pointcut is built from the type pattern and the matcher strategy class names. The
 * advice is a new interceptor given a route strategy resolved from a class name. Strategy classes
 * are looked up as Spring beans first and created through their no-argument constructors when no
 * bean is found.
 */
package com.sydanex.framework.spring.datasource.interceptor;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.spring.datasource.route.IDataSourceRouteStrategy;

import java.util.List;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.util.ClassUtils;

/**
 * <p>spring dynamic框架数据源方法拦截切面</p>
 */
public class DynamicDataSourceMethodAdvisor extends AbstractPointcutAdvisor{

    private static final long serialVersionUID = 1L;
    private static Logger logger = LoggerFactory.getLogger(DynamicDataSourceMethodAdvisor.class);

    /**
     * 类过滤使用的类型匹配模式
     */
    private String patten;


    /**
     * 通知处理器
     */
    private Advice advice;
    /** 切面的方法拦截器 */
    private Pointcut methodPointcut=null;
    /** 方法拦截策略类集合 */
    private List<String> matchstrategyList;
    /** 数据源路由策略类 */
    private String dataSourceRouteStrategyClass;

    public void setMatchstrategyList(List<String> matchstrategyList) {
        this.matchstrategyList = matchstrategyList;
    }

    public String getDataSourceRouteStrategyClass() {
        return dataSourceRouteStrategyClass;
    }

    public void setDataSourceRouteStrategyClass(String dataSourceRouteStrategyClass) {
        this.dataSourceRouteStrategyClass = dataSourceRouteStrategyClass;
    }

    public List<String> getMatchstrategyList() {
        return matchstrategyList;
    }

    @Override
    public Pointcut getPointcut() {
        // Built only on the first call, so patten and matchstrategyList must be set before it;
        // later changes do not reach the existing pointcut, and one given to setPointcut is
        // returned as is.
        if(methodPointcut==null){
            DynamicDataSourceMethodPointCut pointCut=new DynamicDataSourceMethodPointCut();
            pointCut.setPatten(getPatten());
            pointCut.setStrategyClassList(getMatchstrategyList());
            this.methodPointcut=pointCut;
        }
        return methodPointcut;
    }
    public void setPointcut(Pointcut pointcut) {
        this.methodPointcut=pointcut;
    }

    @Override
    public Advice getAdvice() {
        if(advice==null){
            advice = new DynamicDataSourceMethodInvokeExcutor();
        }
        // Each call resolves the route strategy again and, if one is found, replaces the
        // interceptor's current one, also on a supplied interceptor of this type. When none
        // resolves, the interceptor keeps what it had.
        if(advice instanceof DynamicDataSourceMethodInvokeExcutor ){
            DynamicDataSourceMethodInvokeExcutor excutor = (DynamicDataSourceMethodInvokeExcutor)advice;
            IDataSourceRouteStrategy routeStrategy = buildRouteStrategy(getDataSourceRouteStrategyClass());
            if(routeStrategy!=null){
                excutor.setRouteStrategy(routeStrategy);
            }
        }
        return advice;
    }

    public void setAdvice(Advice advice) {
        this.advice = advice;
    }

    public String getPatten() {
        return patten;
    }

    public void setPatten(String patten) {
        this.patten = patten;
    }

    /**
     * 创建指定的数据源路由策略类对象实例
     * @param routeStrategyClass 数据源路由策略类名
     * @return  IDataSourceRouteStrategy|null
     */
    protected IDataSourceRouteStrategy buildRouteStrategy(String routeStrategyClass){
        IDataSourceRouteStrategy routeStrategy=null;
        // A null or empty class name yields null without any lookup.
        if(StringUtils.isNotEmpty(routeStrategyClass)){
            Class<?> routeStrategyClz=null;
            try {
                routeStrategyClz = ClassUtils.forName(routeStrategyClass, null);
            }catch (Exception e) {
                logger.error("字符串{}转换路由策略类对象失败:{}",routeStrategyClass,e.getMessage());
            }
            // A class that cannot be loaded has already been logged and yields null.
            if(routeStrategyClz==null){
                return routeStrategy;
            }

            try {
                // A failed bean lookup is logged, not thrown, so the no-argument constructor is
                // tried next; if that fails too, null is returned.
                routeStrategy=(IDataSourceRouteStrategy)ServiceContext.getServiceByClass(routeStrategyClz);
            }catch (Exception e) {
                logger.error("在spring bean容器中未找到{}的实例bean",routeStrategyClass);
            }
            if(routeStrategy==null) {
                try {
                    routeStrategy = (IDataSourceRouteStrategy)routeStrategyClz.newInstance();
                }catch (Exception e) {
                    logger.error("反射创建{}的实例失败:{}",routeStrategyClass,e.getMessage());
                }
            }
        }
        return routeStrategy;
    }
}
