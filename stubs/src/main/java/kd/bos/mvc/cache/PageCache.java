// Stand-in for the host platform's page cache: in-memory values per page id.
package kd.bos.mvc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageCache {

    private static final Map<String, Map<String, String>> PAGES = new ConcurrentHashMap<String, Map<String, String>>();

    private final Map<String, String> values;

    public PageCache(String pageId) {
        this.values = PAGES.computeIfAbsent(pageId, k -> new ConcurrentHashMap<String, String>());
    }

    /**
     * Nothing in this stub ever stores a value, so get always returns null, unlike the platform's
     * page cache, which returns what was put under the key for that page.
     */
    public String get(String key) {
        return values.get(key);
    }
}
