/*
 * Restricts interception to classes whose names match an AspectJ type pattern, and then to calls
 * that at least one method-matcher strategy accepts. setStrategyClassList turns strategy class
 * names into instances. Each instance is looked up in the service container first, or else built
 * through its no-arg constructor. The instances are kept in a map with one entry per class, and a
 * DefaultMethodMatcherStrategy is added on every path. Because the matcher is dynamic, matches
 * receives the runtime arguments of each call and tries the stored strategies until one returns
 * true.
 */
package com.sydanex.framework.spring.aop;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.interceptor.matcher.DefaultMethodMatcherStrategy;
import com.sydanex.framework.interceptor.matcher.IMethodMatcherStrategy;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.aspectj.TypePatternClassFilter;
import org.springframework.aop.support.DynamicMethodMatcherPointcut;
import org.springframework.util.ClassUtils;

/**
 *  
 * 方法匹配切点
 *  
 */
public class MethodPointCut extends DynamicMethodMatcherPointcut {
	/**
	 * Keyed by strategy class, so a class listed twice yields one instance; being a HashMap, the
	 * order in which matches tries strategies is unspecified.
	 */
	private Map<Class, IMethodMatcherStrategy> strategyMapper = new HashMap<Class, IMethodMatcherStrategy>(0);
	private List<String> strategyClassList = null;
	private String patten = "com.sydanex..**";
	
	private static Logger logger = LoggerFactory.getLogger(MethodPointCut.class);
	
	/**
	 * A null or empty pattern falls back to the default package pattern rather than matching
	 * nothing.
	 */
	protected void setPatten(String patten){
		this.patten = patten;
		if(StringUtils.isEmpty(this.patten)){
			this.patten = "com.sydanex..**";
		}
	}	
	
	/**
	 * Resolution runs at once on assignment; calling again adds new classes to the existing map
	 * and keeps instances already stored.
	 */
	protected void setStrategyClassList(List<String> strategyClassList) {
		this.strategyClassList = strategyClassList;
		
		initMatchStrategys();
	}

	/**
	 * 初始化各matcher策略类;
	 */
	private void initMatchStrategys(){
		// No list at all means the default strategy is the only one.
		if(this.strategyClassList == null)
		{
			strategyMapper.put(DefaultMethodMatcherStrategy.class, new DefaultMethodMatcherStrategy());
			return ;
		}
		for(String strategyClass : strategyClassList){
			if(StringUtils.isEmpty(strategyClass)){
				continue;
			}
			Class<?> clz = null;
			try{
				// A name that cannot be loaded is logged and skipped; the remaining names are
				// still processed.
				clz = ClassUtils.forName(strategyClass, null);
			}
			catch(Exception e){
				logger.error("字符串{}转换方法拦截策略类对象失败:{}", strategyClass, e.getMessage());
			}
			if(clz != null){		
				if(!strategyMapper.containsKey(clz)){
					IMethodMatcherStrategy strategyObj = null;
					try{
						//从spring容器中获取
						strategyObj = (IMethodMatcherStrategy)ServiceContext.getServiceByClass(clz);
						strategyMapper.put(clz, strategyObj);
						
					}catch(Exception e){
						logger.error("在spring bean容器中未找到{}的实例bean", strategyClass);
					}
					// Reached when the container lookup threw or gave nothing; the class then
					// needs an accessible no-arg constructor.
					if(strategyObj == null){
						//反射创建
						try{							
							strategyObj = (IMethodMatcherStrategy)clz.newInstance();
							strategyMapper.put(clz, strategyObj);
						}
						catch(Exception e){
							logger.error("反射创建{}的实例失败:{}", strategyClass, e.getMessage());
						}				
					}
				}					
			}
		}
		
		if(!strategyMapper.containsKey(DefaultMethodMatcherStrategy.class)){
			//不管什么情况都默认加一个默认拦截策略
			strategyMapper.put(DefaultMethodMatcherStrategy.class, new DefaultMethodMatcherStrategy());
		}
	}
	
	@Override
	public ClassFilter getClassFilter()
	{
		// Built on each call from the current pattern, so a pattern set before the filter is
		// requested takes effect.
		return new TypePatternClassFilter(this.patten); 
	}
	
	@Override
	public boolean matches(Method method, Class<?> targetClass, Object[] args) {	
		// Covers a pointcut whose strategy list was never set, so the default strategy still
		// decides.
		if(strategyMapper.size() == 0){
			strategyMapper.put(DefaultMethodMatcherStrategy.class, new DefaultMethodMatcherStrategy());
		}		
		boolean matched = false;
		for(Map.Entry<Class, IMethodMatcherStrategy> entry : strategyMapper.entrySet()){
			IMethodMatcherStrategy strategy = entry.getValue();
			//任一策略匹配即拦截
			matched = strategy.matches(method, targetClass, args);
			if(matched){
				break;
			}
		}	
		
		return matched;
	}

}
