// Stand-in for the host platform's thread pools: named pools of daemon threads, growing up to a maximum.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    /**
     * Up to maxThreads run at once (idle threads end after a minute); further tasks wait in the queue.
     * coreThreads is the number the host keeps warm; here every thread may time out.
     */
    public static ExecutorService newCachedExecutorService(String poolName, int coreThreads, int maxThreads) {
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(Math.max(coreThreads, maxThreads), Math.max(coreThreads, maxThreads),
                60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, poolName + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
