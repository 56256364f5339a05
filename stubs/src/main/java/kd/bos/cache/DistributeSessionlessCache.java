// Stand-in for the host platform's distributed cache: an in-memory map for one region.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /**
     * Null when nothing is cached under the key.
     */
    public Object get(String key) {
        // Nothing in this stub ever writes to the map, so get always returns null, unlike the
        // platform's distributed cache, whose put stores values that later gets return.
        return values.get(key);
    }
}
