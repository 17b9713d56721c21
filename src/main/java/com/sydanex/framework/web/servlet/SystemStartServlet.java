/*
 * Bootstraps the framework when the servlet container initializes this servlet. It takes a
 * ServiceFactory from ServiceContext or, failing that, builds one from the Spring web application
 * context. That one factory is then passed through a fixed sequence of static initializers:
 * logging, ServiceContext, locks, cache, web paths, project and data-range holders, log
 * processors, dictionaries, file containers, message producer and event handlers. Because init is
 * final, subclasses can customize startup only through extraInit, which runs last.
 */
package com.sydanex.framework.web.servlet;

import com.sydanex.framework.config.datarange.DataRangeDaoHolder;
import com.sydanex.framework.config.project.ProjectInfoHolder;
import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.ServiceFactory;
import com.sydanex.framework.core.cache.container.CacheContainerManagerFactory;
import com.sydanex.framework.core.dic.DicManagerFactory;
import com.sydanex.framework.core.frws.rws.FrwsAppManagerFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.lock.DistributedLockManagerFactory;
import com.sydanex.framework.log.pro.LogProcessorManagerFactory;
import com.sydanex.framework.msg.MessageProducerFactory;
import com.sydanex.framework.spring.SpringServiceFactory;
import com.sydanex.framework.spring.event.EventHandleManager;
import com.sydanex.framework.spring.utils.ApplicationUtil;
import com.sydanex.framework.web.WebContext;

import javax.servlet.http.HttpServlet;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SystemStartServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Logger logger;

	@Override
	public final void init() {
		// Starting at null lets both an exception and a null return from ServiceContext fall
		// through to the Spring fallback below.
		ServiceFactory factory = null;
		try {
			factory = ServiceContext.getServiceFactory();
		} catch (Exception e) {
			// 未获取到服务工厂时，下面从Spring上下文创建
		}

		if (factory == null) {
			// Spring throws IllegalStateException here if no root web application context is
			// registered, so startup fails when neither source yields a factory.
			ApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(this
					.getServletContext());
			factory = new SpringServiceFactory(ctx);
		}
		// The logger must be initialized with the factory before getLogger is called, so the
		// static logger stays null until this method runs.
		LoggerFactory.init(factory);
		logger = LoggerFactory.getLogger(SystemStartServlet.class);

		long beginTime = System.currentTimeMillis();

		logger.info("----------------系统开始初始化--------------");
		logger.info("--------------------------------------------");
		logger.info("----------------初始化ServiceContext--------------");

		// The factory is registered even when it came from ServiceContext, so every later
		// initializer sees the same instance.
		ServiceContext.init(factory);

		logger.info("----------------初始化ServiceContext完毕--------------");

		// 初始化分布式线程锁
		logger.info("-----------------开始初始化线程锁---------------------------");
		DistributedLockManagerFactory.init(factory);
		logger.info("-----------------线程锁初始化完毕--------------------------");
		CacheContainerManagerFactory.init(factory);

		logger.info("--------------------------------------------");

		// 初始化当前系统类路径目录、部署目录
		WebContext.CLASS_PATH = ApplicationUtil.getWebAppConfigHome();

		WebContext.DEPLOY_ROOT_PATH = ApplicationUtil.getWebAppHome();

		// 获取请求根路径
		WebContext.REQUEST_ROOT_PATH = getServletContext().getContextPath();

		// 初始化当前系统信息
		ProjectInfoHolder.init();
		DataRangeDaoHolder.init();

		// 初始化日志处理器
		LogProcessorManagerFactory.init(factory);

		// 初始化字典管理器
		DicManagerFactory.init(factory);

		// 初始化文件容器管理器、消息生产者
		FrwsAppManagerFactory.init(factory);
		MessageProducerFactory.init(factory);

		// 初始化事件监听器
		EventHandleManager.init();
		
		//额外的初始化操作
		extraInit(factory);

		logger.info("--------------------------------------------");
		// Elapsed milliseconds since beginTime, which was taken after logging was set up, so
		// logger setup is not counted.
		logger.info("----------------系统初始化完毕，耗时："
				+ (System.currentTimeMillis() - beginTime) + "毫秒!---------------");
	}
	
	/**
	 * This hook is empty and is called after every framework manager is initialized, so overrides
	 * can rely on them.
	 */
	public void extraInit(ServiceFactory factory){
		
	}
}
