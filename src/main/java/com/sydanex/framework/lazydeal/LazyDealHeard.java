/*
 * Buffers items and hands them in batches to an ILazyDealCmd, flushing when the buffer reaches
 * dataSize or when a background monitor thread wakes after each interval. start() must run before
 * addData, which logs and drops items while not started. Each flush copies the buffer under the
 * shared locker, clears it, and runs cmd.execute on a new thread, so the adding thread never waits
 * for the command. stop() flushes what remains and then ends the monitor.
 */
package com.sydanex.framework.lazydeal;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

final class LazyDealHeard<T> {
    private final List<T> data =  new ArrayList<T>();
    //默认容量
    private int dataSize = 10;
    //默认刷新间隔,60s
    private int interval = 1000 * 60;

    private FlushMonitor monitor;
    private final Object locker = new Object();
    private final Logger logger= LoggerFactory.getLogger(LazyDealHeard.class);
    private volatile boolean start = false;
    private ILazyDealCmd<T> cmd;

    public LazyDealHeard(ILazyDealCmd<T> cmd){
        this.cmd = cmd;
    }

    /**
     * @param interval 刷新间隔，单位秒
     */
    public LazyDealHeard(int dataSize, int interval, ILazyDealCmd<T> cmd){
        this.dataSize = dataSize;
        // Seconds become milliseconds for Thread.sleep, e.g. 30 becomes 30000.
        this.interval = 1000 * interval;
        this.cmd = cmd;
    }

    public void start(){
        if(isStart()){
            logger.error("延迟处理器已启动......{}");
            return;
        }

        // The monitor gets the interval already in milliseconds.
        monitor = new FlushMonitor(interval);
        monitor.start();
        start = true;
        logger.info("Flush Monitor started with interval: " + interval /1000 + " s");
    }
    public void stop() {
        // Remaining items are handed off before the flag drops, so nothing buffered is lost at
        // shutdown.
        flush();
        start =false;
        monitor.terminate();
    }

    public void addData(T t){
        if(!isStart()){
            logger.error("延迟处理， 未启动...");
            return;
        }
        synchronized( locker ){
            data.add(t);
            if (data.size() >= dataSize) {
                // flush takes locker again, which the same thread may do, so the buffer is emptied
                // before this lock is released.
                flush();
            }
        }
    }

    public void flush(){
        synchronized( locker ){
            if(data.size() == 0){return;}
            // The copy lets data be cleared and refilled while the worker thread still reads
            // backup.
            final List<T> backup =  new ArrayList<T>();
            backup.addAll(data);
            data.clear();
            // A new thread per non-empty flush means batches can run at the same time as each
            // other.
            final Thread thread = new Thread(){
                @Override
                public void run() {
                    // save the data
                    cmd.execute(backup);
                    logger.debug(backup.size() + " internal log(s) copyed!");
                }
            };
            thread.start();
        }
    }

    private class FlushMonitor extends Thread{
        private long interval;
        private volatile boolean running = true;

        public FlushMonitor(long interval){
            this.interval = interval;
        }
        public boolean isRunning(){
            return running;
        }

        @Override
        public void run(){
            // terminate() interrupts the sleep, so the loop flushes once more and ends.
            while(running){
                try {
                    sleep(interval);
                } catch (InterruptedException e) {
                }

                // Runs on every wake-up even with nothing buffered; flush then returns at once.
                flush();
            }
        }
        public void terminate(){
            // The flag is cleared before the interrupt so the loop exits after the final flush.
            this.running = false;
            interrupt();
            logger.info("Flush Monitor terminated!");
        }
    }

    /**
     * 判断当前任务处理是否已经开启
     */
    public boolean isStart(){

        // start is tested first, so monitor is not read before start() has assigned it.
        if(start && monitor.isRunning()){
            return true;
        }

        return false;
    }

}
