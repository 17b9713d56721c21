/*
 * In-process FrameworkLock built on a ReentrantLock, with an extra leased mode. lock, trylock and
 * trylock(wait, unit) take the ReentrantLock on the calling thread. The leased trylock instead has
 * a helper thread take and hold it until unlock or the end of the lease, and keeps the release
 * future in a ThreadLocal. While that future is pending, the calling thread counts as the holder,
 * so its later lock and trylock calls return at once without touching the ReentrantLock. unlock
 * releases whichever form the current thread holds.
 */
package com.sydanex.framework.lock;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/*
*
* 和 LocalLockManager 联合使用
* LocalLockManager 维持 lock 的的单例
* */
public class LocalLock implements FrameworkLock {
    private ReentrantLock lock;
    /**
     * Per calling thread, the future whose completion tells the helper thread to release a leased
     * lock; set only when a leased trylock succeeds.
     */
    private ThreadLocal<CompletableFuture<String>> wait2releaseLockTaskHolder;
    private Logger logger;


    /**
     *  默认不公平锁
     * */
    public LocalLock(){
        this(false);
    }

    /**
     *  @param isFair 是否为公平锁
     * */
    public LocalLock(boolean isFair){
        lock = new ReentrantLock(isFair);
        wait2releaseLockTaskHolder = new ThreadLocal<CompletableFuture<String>>();
        logger = LoggerFactory.getLogger(LocalLock.class);
    }

    @Override
    public void lock() {
        // A thread with a live lease already counts as holder; locking here would block, because
        // the helper thread owns the ReentrantLock.
        if(isCurrentThreadWaitingAutoReleaseLock()){return;}
        lock.lock();
    }

    @Override
    public boolean trylock() {
        if(isCurrentThreadWaitingAutoReleaseLock()){return true;}
        return lock.tryLock();
    }

    @Override
    public boolean trylock(long wait, TimeUnit unit) {
        if(isCurrentThreadWaitingAutoReleaseLock()){return true;}
        boolean result =false;
        try{
            result =lock.tryLock(wait,unit);
        }catch (Exception e){
            e.printStackTrace();
            // The interrupt flag, cleared by tryLock's exception, is set again, and the method
            // reports false.
            if(e instanceof InterruptedException){Thread.currentThread().interrupt();}
        }
        return result;
    }

    /**
     * 等待指定时间获取锁，如果获取到锁，默认绑定到currentThread 一个leaseTime的时间。
     * @param wait 获取锁的等待时间
     * @param leaseTime 获取到锁之后，锁自动一段时间后释放
     * @param unit 时间单位
     * 比如，一个方法需要串行化，但是该方法执行一次时间需要10秒，但是为了防止异常之类的问题导致方法多执行一次，所以最大加锁时间是20秒（当然为3-5倍的平均时长），那么建议wait可以设置为500-1000毫秒，leaseTime可以设置为最大执行时长。这样每次只能有一个线程执行，执行等待时间Wo是10秒，但是执行时间Te绝大多数情况下较短（0.1秒等），所以Wo+Te > Tp(每次执行时间间隔=10秒)。当然，wait不能设置太长，否则导致30秒后业务还是没有执行（比如定时任务）
     *
     * */
    @Override
    public boolean trylock(long wait, long leaseTime, TimeUnit unit) {
        if(isCurrentThreadWaitingAutoReleaseLock()){return true;}
        // A thread that already owns the ReentrantLock directly reports success without starting a
        // lease.
        if(lock.isLocked() && lock.isHeldByCurrentThread()){return true;}
        boolean result =false;
        String resultStr = "";
        try{
            // Only the result getLock counts as success; ungetLock means the wait ran out.
            resultStr = getLock(wait,leaseTime,unit);
            if ("getLock".equals(resultStr)){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof InterruptedException){Thread.currentThread().interrupt();}
        }
        return result;
    }

    /**
     * The lock is taken and held by a helper thread of its own, not the caller, because ReentrantLock
     * can only be released by its owner. The caller waits only for the outcome of the attempt.
     */
    private String getLock(long wait, long leaseTime, TimeUnit unit
    ) throws Exception{

        // The helper completes this with getLock or ungetLock as soon as its tryLock ends.
        CompletableFuture<String> wait2getLockTask = new CompletableFuture<>();//获取锁状态的任务
        // Completing this from unlock, or from an interrupted caller, wakes the helper before the
        // lease ends.
        CompletableFuture<String> wait2releaseLockTask = new CompletableFuture<>();//释放锁状态的任务
        CompletableFuture.supplyAsync(new Supplier<String>() {
            @Override
            public String get() {
                boolean haveGetLock = false;
                try{
                    // The wait for the lock happens on the helper thread; the caller only blocks
                    // on the outcome.
                    haveGetLock = lock.tryLock(wait,unit);
                }catch (Exception e){
                    haveGetLock = false;
                }
                if(!haveGetLock){
                    wait2getLockTask.complete("ungetLock");
                    return "ungetLock";
                }

                wait2getLockTask.complete("getLock");
                logger.info("当前线程取得锁({})",lock.hashCode());
                //等待释放锁
                try {
                    // Returns early when the release future is completed; otherwise it times out
                    // after leaseTime, e.g. 4 SECONDS means the helper unlocks by itself four
                    // seconds after getting the lock.
                    wait2releaseLockTask.get(leaseTime,unit);
                } catch (Exception e) {
                    // The finally block still runs after this return, so the lock is released on
                    // timeout too.
                    return "releaseLock";
                }finally{
                    // Completing the future marks the lease as over even after a timeout, so the
                    // caller no longer counts as holder.
                    wait2releaseLockTask.complete("releaseLock");
                    // Only the helper, as the ReentrantLock's owner, can unlock it.
                    lock.unlock();
                    logger.info("当前线程释放锁({})",lock.hashCode());
                }
                return "releaseLock";
            }
        }, r -> new Thread(r).start());
        // Waits with no timeout; the helper completes this future on both outcomes. A caller
        // interrupted here ends the lease, so a lock the helper gets later is released at once.
        String result;
        try{
            result = wait2getLockTask.get();
        }catch (InterruptedException e){
            wait2releaseLockTask.complete("releaseLock");
            throw e;
        }
        if("getLock".equals(result)){
            // Stored only on success, so a failed attempt leaves no lease for this thread.
            wait2releaseLockTaskHolder.set(wait2releaseLockTask);
            logger.info("当前线程({})获得锁({})，等待释放中", Thread.currentThread().getId(),lock.hashCode());
        }
        return result;
    }

    @Override
    public void unlock() {
        // Releases a directly held lock by one level; a reentrant hold count above one stays held.
        if(lock.isLocked() && lock.isHeldByCurrentThread()){
            lock.unlock();
        }
        // Then ends a lease owned by this thread, waking the helper to unlock, and removes the
        // entry so later calls see no lease.
        if(wait2releaseLockTaskHolder.get() != null){
            wait2releaseLockTaskHolder.get().complete("releaseLock");
            wait2releaseLockTaskHolder.remove();
        }
    }

    @Override
    public boolean isHeldByCurrentThread() {
        if(isCurrentThreadWaitingAutoReleaseLock()){return true;}
        return lock.isHeldByCurrentThread();
    }

    @Override
    public boolean isLocked() {
        // A lock held by a helper thread for a lease also reports as locked.
        logger.info("当前锁对象({})是否已被线程占用:{}",lock.hashCode(),lock.isLocked());
        return lock.isLocked();
    }

    private boolean isCurrentThreadWaitingAutoReleaseLock(){
        // getNow yields the placeholder only while the release future is pending, so a released or
        // expired lease counts as not held.
        boolean result = wait2releaseLockTaskHolder.get() != null
                        && "waitingReleaseLock".equals(wait2releaseLockTaskHolder.get().getNow("waitingReleaseLock"));
        if(result){logger.info("当前线程({})已持有该锁({})", Thread.currentThread().getId(),lock.hashCode());}
        return result;
    }

    /**
     * Demo: five threads each try for a 4-second lease, waiting up to 20 seconds; with a live
     * lease, lock returns at once and unlock ends the lease.
     */
    public static void main(String[] args) {
        final LocalLock lock = new LocalLock(true);

        for (int i = 0; i < 5; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    lock.trylock(20,4,TimeUnit.SECONDS);
                    lock.lock();
                    lock.unlock();
                    System.out.println("123");
                }
            });
            t.start();
        }
    }

}
