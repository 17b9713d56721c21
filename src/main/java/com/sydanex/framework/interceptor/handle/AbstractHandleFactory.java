/*
 * Base for classes that supply before and after hook methods. At construction it scans the
 * concrete class's public methods for BeforeHandleMark and AfterHandleMark and indexes them by
 * mark value. getBeforeHandle and getAfterHandle turn a mark into an adapter that invokes the
 * indexed method reflectively on this instance with the MethodInvokeContext. A hook method must
 * therefore be public and accept that context.
 */
package com.sydanex.framework.interceptor.handle;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.interceptor.MethodInvokeContext;
import com.sydanex.framework.interceptor.annotation.AfterHandleMark;
import com.sydanex.framework.interceptor.annotation.BeforeHandleMark;
import com.sydanex.framework.spring.utils.ClassUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 抽象句柄工厂
 * 
 */
public abstract class AbstractHandleFactory {

	/** 日志 */
	private static Logger logger = null;

	private Map<String, Method> beforeMethodMapper = new HashMap<>(0);

	private Map<String, Method> afterMethodMapper = new HashMap<>(0);

	public AbstractHandleFactory() {
		logger = LoggerFactory.getLogger(this.getClass());
		// This runs after the field initializers, so both maps already exist, and getClass gives
		// the concrete subclass whose methods are scanned.
		initBuildMethodMapper();
	}

	/**
	 * 获取后置处理函数
	 * 
	 * @param handleMark
	 * @return
	 */
	public final IAfterHandle getAfterHandle(String handleMark) {
		if (StringUtils.isEmpty(handleMark)) {
			return null;
		}

		Method method = this.afterMethodMapper.get(handleMark);
		if (method == null) {
			return null;
		}

		final AbstractHandleFactory instanceObj = this;
		IAfterHandle handle = new IAfterHandle() {

			@Override
			public void afterHandle(MethodInvokeContext context) {
				try {
					// Exceptions from an after method are logged and do not reach the interceptor.
					method.invoke(instanceObj, context);
				} catch (Exception e) {
					logger.error("执行{}后置处理:{}出现异常:{}", handleMark,
							ClassUtil.getMethodDetailInfo(method),
							e.getMessage());
					e.printStackTrace();
				}
			}
		};

		return handle;
	}

	/**
	 * 获取前置处理函数
	 * 
	 * @param handleMark
	 * @return
	 */
	public final IBeforeHandle getBeforeHandle(String handleMark) {

		if (StringUtils.isEmpty(handleMark)) {
			return null;
		}

		Method method = this.beforeMethodMapper.get(handleMark);
		if (method == null) {
			return null;
		}

		final AbstractHandleFactory instanceObj = this;
		IBeforeHandle handle = new IBeforeHandle() {

			@Override
			public boolean beforeHandle(MethodInvokeContext context) {
				boolean result = false;
				try {
					// A hook returning null fails unboxing and a non-Boolean return fails the
					// cast; both land in the catch and yield false, which vetoes the call.
					result = (Boolean) method.invoke(instanceObj, context);
				} catch (Exception e) {
					logger.error("执行{}前置处理:{}出现异常:{}", handleMark,
							ClassUtil.getMethodDetailInfo(method),
							e.getMessage());
					e.printStackTrace();
				}
				// Any exception from the hook also leaves result false, so a failing before hook
				// stops the intercepted method.
				return result;
			}
		};

		return handle;
	}

	/**
	 * 初始化方法映射器
	 */
	private void initBuildMethodMapper() {
		Class<?> clz = this.getClass();
		// getMethods includes inherited public methods; if two carry the same mark value, the
		// later one in this array overwrites the earlier.
		Method[] methods = clz.getMethods();

		for (Method method : methods) {
			BeforeHandleMark beforeMarker = method
					.getAnnotation(BeforeHandleMark.class);
			if (beforeMarker != null) {
				this.beforeMethodMapper.put(beforeMarker.value(), method);
			}

			AfterHandleMark afterMarker = method
					.getAnnotation(AfterHandleMark.class);
			if (afterMarker != null) {
				this.afterMethodMapper.put(afterMarker.value(), method);
			}
		}
	}

}
