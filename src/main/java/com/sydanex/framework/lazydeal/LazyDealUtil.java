/*
 * Keeps one LazyDealHeard per command class, created and started the first time add is called for
 * that class. add reads the map without locking; on a miss it builds the command with its no-arg
 * constructor and registers it through a synchronized addCmd, which keeps the first registration
 * when two threads miss at once. A LazyDeal annotation on the command class, when present,
 * supplies batch size and interval; otherwise the heard's defaults of 10 items and 60 seconds
 * apply.
 */
package com.sydanex.framework.lazydeal;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LazyDealUtil {
    private static Logger logger =  LoggerFactory.getLogger(LazyDealUtil.class);
    /**
     * Read by every caller of add; entries are made only in the synchronized addCmd, started first.
     */
    private static Map<Class,LazyDealHeard> heardMap= new ConcurrentHashMap<Class, LazyDealHeard>();
    /**
     * Returns the existing heard when the class is already registered; the passed command is then
     * not used.
     */
    private static synchronized <T>  LazyDealHeard<T> addCmd(ILazyDealCmd<T> cmd){
        if(!heardMap.containsKey(cmd.getClass())){
            LazyDealHeard<T> heard = new LazyDealHeard<T>(cmd);
            heard.start();
            heardMap.put(cmd.getClass(), heard);
            logger.info("{}加入延迟处理心跳成功......", cmd.getClass().getName());
        }
        return heardMap.get(cmd.getClass());
    }
    /**
     * Same as addCmd(cmd), but with the batch size and interval given in seconds.
     */
    private static synchronized <T>  LazyDealHeard<T> addCmd(ILazyDealCmd<T> cmd,int dataSize,int interval){
        if(!heardMap.containsKey(cmd.getClass())){
            LazyDealHeard<T> heard = new LazyDealHeard<T>(dataSize, interval, cmd);
            heard.start();
            heardMap.put(cmd.getClass(), heard);
            logger.info("{}加入延迟处理心跳成功......",cmd.getClass().getName());
        }
        return heardMap.get(cmd.getClass());
    }

    /**
     * Each heard flushes and stops, but stays in the map.
     */
    public static <T> void stopLazyDeal(){
        for (LazyDealHeard<T> heard : heardMap.values()) {
            heard.stop();
        }
    }


    public static <T> void add(Class<? extends ILazyDealCmd<T>> cmdClass,T data) throws Exception{

        LazyDealHeard<T> heard = heardMap.get(cmdClass);
        if(heard == null){
            LazyDeal lazyDeal = cmdClass.getAnnotation(LazyDeal.class);
            if(lazyDeal == null){
                // newInstance failures propagate to the caller through throws Exception.
                heard = addCmd(cmdClass.newInstance());
            }else{
                heard = addCmd(cmdClass.newInstance(),lazyDeal.dataSize(),lazyDeal.interval());
            }
        }

        heard.addData(data);
    }
}
