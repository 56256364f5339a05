// Stand-in for the host BI platform's thread pool manager: named pools that run tasks with a user context set.
package com.kingdee.abi.util;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.kingdee.abi.common.context.UserContext;

import kd.bos.threads.ThreadPools;

public class ThreadPoolManage {

    public enum ABIThreadPoolName {
        ABI_AI_SSE_TASK_HANDLER
    }

    private static final int MAX_THREADS = 64;

    private static final Map<ABIThreadPoolName, ExecutorService> POOLS = new ConcurrentHashMap<>();

    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "abi-scheduled");
        t.setDaemon(true);
        return t;
    });

    /**
     * Runs the callable on the named pool with the given user context current, then clears it.
     */
    public static <T> Future<T> executeThreadWithContext(ABIThreadPoolName poolName, Callable<T> callable,
            UserContext userContext) {
        ExecutorService pool = POOLS.computeIfAbsent(poolName,
                name -> ThreadPools.newCachedExecutorService(name.name().toLowerCase(), 1, MAX_THREADS));
        return pool.submit(() -> {
            UserContext previous = UserContext.getCurrent();
            UserContext.setCurrent(userContext);
            try {
                return callable.call();
            } finally {
                UserContext.setCurrent(previous);
            }
        });
    }

    public static void scheduleAtFixRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        SCHEDULER.scheduleAtFixedRate(task, initialDelay, period, unit);
    }
}
