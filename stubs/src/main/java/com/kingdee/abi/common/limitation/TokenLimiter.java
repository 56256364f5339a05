// Stand-in for the host platform's token limiter: one semaphore per scene and key; permits from setting abi.limit.<scene> (default 10).
package com.kingdee.abi.common.limitation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import com.kingdee.abi.util.SystemPropertyUtil;

public class TokenLimiter {

    private static final Map<String, TokenLimiter> LIMITERS = new ConcurrentHashMap<String, TokenLimiter>();

    private final Semaphore semaphore;

    private TokenLimiter(int permits) {
        this.semaphore = new Semaphore(permits);
    }

    public static TokenLimiter getOrCreateLimiter(LimitScene scene, String key) {
        return LIMITERS.computeIfAbsent(scene.name() + "/" + key,
                k -> new TokenLimiter(SystemPropertyUtil.getInt("abi.limit." + scene.name(), 10)));
    }

    public void acquireToken() {
        semaphore.acquireUninterruptibly();
    }

    public void releaseToken() {
        semaphore.release();
    }
}
