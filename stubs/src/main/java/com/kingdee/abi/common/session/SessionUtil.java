// Stand-in for the host platform's session access: in-memory maps, one per user of the current context, and a global session with expiry.
package com.kingdee.abi.common.session;

import com.kingdee.abi.common.context.UserContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class SessionUtil {

    private static final Map<String, Map<String, Object>> USER_SESSIONS = new ConcurrentHashMap<String, Map<String, Object>>();

    private SessionUtil() {
    }

    public static IUserSession getUserSessionImpl() {
        final Map<String, Object> values = currentValues();
        return new IUserSession() {
            @Override
            public String get(String key) {
                Object value = values.get(key);
                return value instanceof String ? (String) value : null;
            }

            @Override
            public void set(String key, String value) {
                if (value == null) {
                    values.remove(key);
                } else {
                    values.put(key, value);
                }
            }

            @Override
            public <T> T getCache(String key, Class<T> type) {
                Object value = values.get(key);
                return type.isInstance(value) ? type.cast(value) : null;
            }

            @Override
            public void setCache(String key, Object value) {
                if (value == null) {
                    values.remove(key);
                } else {
                    values.put(key, value);
                }
            }
        };
    }

    public static String get(String key) {
        return getUserSessionImpl().get(key);
    }

    public static void set(String key, String value) {
        getUserSessionImpl().set(key, value);
    }

    public static void remove(String key) {
        currentValues().remove(key);
    }

    private static Map<String, Object> currentValues() {
        UserContext current = UserContext.getCurrent();
        String userId = current == null || current.getUserId() == null ? "" : current.getUserId();
        return USER_SESSIONS.computeIfAbsent(userId, k -> new ConcurrentHashMap<String, Object>());
    }

    private static final IGlobalSession GLOBAL_SESSION = new MemoryGlobalSession();

    public static IGlobalSession getGlobalSessionImpl() {
        return GLOBAL_SESSION;
    }

    private static final class MemoryGlobalSession implements IGlobalSession {

        /** key -> {value (String), expiry time in ms (Long)} */
        private final Map<String, Object[]> entries = new ConcurrentHashMap<String, Object[]>();

        private Object[] live(String key) {
            Object[] entry = entries.get(key);
            if (entry != null && (Long) entry[1] < System.currentTimeMillis()) {
                entries.remove(key, entry);
                return null;
            }
            return entry;
        }

        @Override
        public String get(String key) {
            Object[] entry = live(key);
            return entry == null ? null : (String) entry[0];
        }

        @Override
        public void set(String key, String value, int timeout, TimeUnit unit) {
            entries.put(key, new Object[] {value, System.currentTimeMillis() + unit.toMillis(timeout)});
        }

        @Override
        public synchronized long incrBy(String key, long increment) {
            Object[] entry = live(key);
            long value = (entry == null ? 0L : Long.parseLong((String) entry[0])) + increment;
            entries.put(key, new Object[] {String.valueOf(value), entry == null ? Long.MAX_VALUE : entry[1]});
            return value;
        }

        @Override
        public synchronized void expireAfter(String key, long duration, TimeUnit unit) {
            Object[] entry = live(key);
            if (entry != null) {
                entries.put(key, new Object[] {entry[0], System.currentTimeMillis() + unit.toMillis(duration)});
            }
        }

        @Override
        public synchronized void remove(String key) {
            entries.remove(key);
        }
    }
}
