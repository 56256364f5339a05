// Stand-in for the host platform's sessions: in-memory maps, one per session id of the current user context.
package com.kingdee.abi.common.session;

import com.kingdee.abi.common.context.UserContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class SessionUtil {

    private static final Map<String, MapUserSession> USER_SESSIONS = new ConcurrentHashMap<String, MapUserSession>();

    private static final MapGlobalSession GLOBAL_SESSION = new MapGlobalSession();

    private SessionUtil() {
    }

    public static IUserSession getUserSessionImpl() {
        return currentSession();
    }

    public static IGlobalSession getGlobalSessionImpl() {
        return GLOBAL_SESSION;
    }

    public static String get(String key) {
        Object value = currentSession().values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public static void set(String key, String value) {
        currentSession().values.put(key, value);
    }

    public static void remove(String key) {
        currentSession().values.remove(key);
    }

    private static MapUserSession currentSession() {
        UserContext uc = UserContext.getCurrent();
        String sessionId = uc == null ? "" : uc.getSessionID();
        return USER_SESSIONS.computeIfAbsent(sessionId, id -> new MapUserSession());
    }

    private static final class MapUserSession implements IUserSession {

        private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        @Override
        public <T> T getCache(String key, Class<T> type) {
            Object value = values.get(key);
            return type.isInstance(value) ? type.cast(value) : null;
        }
    }

    private static final class MapGlobalSession implements IGlobalSession {

        private final Map<String, Long> counters = new ConcurrentHashMap<String, Long>();

        private final Map<String, Long> expireAt = new ConcurrentHashMap<String, Long>();

        @Override
        public synchronized long incrBy(String key, long increment) {
            Long deadline = expireAt.get(key);
            if (deadline != null && deadline < System.currentTimeMillis()) {
                counters.remove(key);
                expireAt.remove(key);
            }
            long value = counters.getOrDefault(key, 0L) + increment;
            counters.put(key, value);
            return value;
        }

        @Override
        public void expireAfter(String key, long duration, TimeUnit unit) {
            expireAt.put(key, System.currentTimeMillis() + unit.toMillis(duration));
        }

        @Override
        public synchronized void remove(String key) {
            counters.remove(key);
            expireAt.remove(key);
        }
    }
}
