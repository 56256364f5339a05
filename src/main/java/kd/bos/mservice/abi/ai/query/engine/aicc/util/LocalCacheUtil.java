/*
 * Keeps a process-wide registry of blocking queues of LLMCallbackMessage keyed by string, so code
 * holding the key can find the queue that another thread registered.
 */
package kd.bos.mservice.abi.ai.query.engine.aicc.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.mservice.abi.ai.query.engine.aicc.model.LLMCallbackMessage;

public class LocalCacheUtil {
    
    /**
     * The ConcurrentHashMap needs no outside locking and rejects null keys and values; an entry
     * stays until removeLocalCache is called.
     */
    private static final Map<String, LinkedBlockingQueue<LLMCallbackMessage>> cacheMap= new ConcurrentHashMap<>();

    public static LinkedBlockingQueue<LLMCallbackMessage> getLocalCache(String key) {
        return cacheMap.get(key);
    }

    public static void putLocalCache(String key, LinkedBlockingQueue<LLMCallbackMessage> blockingQueue) {
        cacheMap.put(key, blockingQueue);
    }
    
    public static void removeLocalCache(String key) {
        cacheMap.remove(key);
    }

}
