/*
 * Buffers log entries and hands them in batches to the subclass's process method. acceptLog
 * appends under the shared locker and flushes once the buffer reaches dataSize, and a FlushMonitor
 * thread created by start also flushes every interval milliseconds. start must run before
 * acceptLog, which otherwise drops entries; stop flushes a last time and ends the monitor.
 */
package com.sydanex.framework.log.pro;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.log.BasicLogObj;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.ClassUtils;

/**
 * 日志处理器的抽象基类
 *
 * @param <T>
 */
public abstract class AbstractLogProcessor<T extends BasicLogObj> implements LogProcessor<T>  {

	private static final Logger logger = LoggerFactory.getLogger(AbstractLogProcessor.class);
	
	/**
	 * 处理类型
	 */
	private Class<T> logType = null;
	
	/**
	 * 处理同步锁
	 */
	private Object locker = new Object();
	
	/**
	 * 数据收集监视器
	 */
	private FlushMonitor monitor;
	
	/**
	 * 基础数据
	 */
	private List<T> data = new ArrayList<T>(0);
	
	/**
	 * 缓冲数据大小指标线
	 */
	private int dataSize = 500;
	
	/**
	 * 缓存刷新间隔，默认60秒
	 */
	private int interval = 60 * 1000;
	
	/**
	 * 是否已经初始化
	 */
	private boolean isStart = false;
	
	/**
	 * 设置缓存数据大小
	 * 
	 * @param size
	 */
	public final void setDataSize(int size) {
		this.dataSize = size;
	}
	
	/**
	 * 设置缓存刷新间隔
	 * 
	 * @param interval
	 */
	public final void setInterval(int interval) {
		// Takes seconds and stores milliseconds, e.g. 30 becomes 30000. start copies the value
		// into the monitor, so later calls leave a running monitor unchanged.
		this.interval = interval * 1000;
	}
	
	/**
	 * 收集日志条目到缓冲中...
	 * 
	 * 注:实现时不建议覆写该方法，直接覆写process方法进行实现即可.
	 * 
	 * @param log
	 */
	@Override
	public final void acceptLog(T log) {
		if(!this.isStart()) {
			logger.error("日志处理器{}还未启动....",this.getClass().getName());
			return;
		}
		// flush is called while locker is held, so process runs on this caller's thread and other
		// acceptLog callers wait until it returns.
		synchronized(locker) {
			data.add(log);
			//到达了缓冲指标，直接执行一次刷新.
			if(data.size() >= this.dataSize) {
				flush();
			}
		}
	}
	
	/**
	 * 初始化处理器
	 */
	public final void start() {
		if(this.isStart()) {
			logger.info("日志处理器{}已启动.....",this.getClass().getName());
			return;
		}
		
		// Replaces zero or null settings with defaults before the monitor copies interval, and
		// resolves the log type.
		init();
		monitor = new FlushMonitor(interval);
		monitor.start();
		isStart=true;
		logger.info(new StringBuilder("Flush Monitor started with interval: ").append(interval / 1000).append(" s").toString()); 
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		if(locker==null) {
			locker = new Object();
		}
		if(data==null) {
			data = new ArrayList<T>(0);
		}
		if(dataSize==0) {
			dataSize = 500;
		}
		if(interval==0) {
			interval = 60 * 1000;
		}
		if(logType==null) {
			logType = this.getLogType();
		}
	}
	
	/**
	 * 日志处理器是否已经启动
	 * 
	 * @return
	 */
	private boolean isStart() {
		// Before start the flag short-circuits, so the still-null monitor is never touched.
		if(!isStart||!monitor.isRunning()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 定时刷新线程
	 *
	 */
	private final class FlushMonitor extends Thread {
		/**
		 * 刷新间隔
		 */
		private long interval = 60 * 1000;
		
		/**
		 * 运行中的标识
		 */
		private boolean running = true;
			
		public FlushMonitor(long interval) {
			this.interval = interval;
		}
		/**
		 * 判断当前状态.
		 * 
		 * @return
		 */
		public boolean isRunning() {
			return this.running;
		}
		
		/**
		 * 处理过程，采取定时自动提交的模式
		 */
		public void run() {
			while (running) {
				try {
					// An interrupt only cuts the sleep short and triggers an early flush.
					Thread.sleep(interval);
				} catch (InterruptedException igonre) {
					//ignore
				}
				
				// A batch that process rejects is logged, and the monitor keeps flushing.
				try {
					flush();
				} catch (Exception e) {
					logger.error(e, "日志处理器{}处理日志出现异常:{}", AbstractLogProcessor.this.getClass().getName(), e.getMessage());
				}
			}
		}
		
		/**
		 * 中止监视器
		 */
		public void terminate() {
			this.running = false;
			logger.info("Flush Monitor terminated!");
		}
		
	}
	
	/**
	 * 中止全部数据的处理，并提交最后一次处理
	 */
	final void stop() {
		synchronized (locker) {
			flush();
			this.isStart = false;
			monitor.terminate();
		}
	}

	/**
	 * 执行收集刷新
	 */
	private void flush() {
		List<T> backup = new ArrayList<T>();
		// The copy and clear happen under the lock, so no entry added meanwhile is lost or handed
		// over twice. An empty buffer returns without calling process.
		synchronized (locker) {
			if (data.size() == 0) {
				return;
			}

			backup.addAll(data);
			data.clear();
		}
		//执行具体的处理方法
		process(backup);
		backup=null;
	}
	
	/**
	 * 获取处理类型
	 * 
	 * @return
	 */
	final Class<T> getLogType() {
		if(logType==null) {
			Type genType = getClass().getGenericSuperclass();
	        // When the runtime class is a subclass of the concrete processor, its superclass is a
	        // plain Class. That class is loaded and its own generic superclass is used, which
	        // resolves one extra level.
	        if(genType instanceof Class){
	        	try {
					Class<T> clz = (Class<T>) ClassUtils.forName(((Class<?>) genType).getName(),null);
					genType = clz.getGenericSuperclass(); 
				} catch (Exception e) {
				}
	        }
			Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
			// The first type argument, e.g. MyLog in extends AbstractLogProcessor<MyLog>, becomes
			// the registration key.
			logType = (Class<T>) params[0];
		}
		return logType;
	}
}
