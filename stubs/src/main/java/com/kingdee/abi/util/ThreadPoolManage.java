// Stand-in for the host platform's shared thread pools.
package com.kingdee.abi.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolManage {

    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "abi-scheduled");
        t.setDaemon(true);
        return t;
    });

    private ThreadPoolManage() {
    }

    public static void scheduleAtFixRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        SCHEDULER.scheduleAtFixedRate(task, initialDelay, period, unit);
    }
}
