// Stand-in for the host platform's map checks and helpers.
package com.kingdee.abi.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    public interface IMapKeySelector<T> {
        String getKey(T item);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /** Keyed by the selector; a later item with the same key replaces an earlier one. */
    public static <T> Map<String, T> collectionToMap(Collection<T> items, IMapKeySelector<T> selector) {
        Map<String, T> map = new LinkedHashMap<String, T>();
        if (items != null) {
            for (T item : items) {
                map.put(selector.getKey(item), item);
            }
        }
        return map;
    }
}
