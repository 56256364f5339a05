// Stand-in for the host platform's session access: in-memory maps, one per user of the current context, and a global session with expiry.
package com.kingdee.abi.common.session;

import com.kingdee.abi.common.context.UserContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class SessionUtil {

    private static final Map<String, Map<String, String>> USER_SESSIONS = new ConcurrentHashMap<String, Map<String, String>>();

    private SessionUtil() {
    }

    public static IUserSession getUserSessionImpl() {
        UserContext current = UserContext.getCurrent();
        String userId = current == null || current.getUserId() == null ? "" : current.getUserId();
        final Map<String, String> values = USER_SESSIONS.computeIfAbsent(userId, k -> new ConcurrentHashMap<String, String>());
        return new IUserSession() {
            @Override
            public String get(String key) {
                return values.get(key);
            }

            @Override
            public void set(String key, String value) {
                if (value == null) {
                    values.remove(key);
                } else {
                    values.put(key, value);
                }
            }
        };
    }

    private static final IGlobalSession GLOBAL_SESSION = new MemoryGlobalSession();

    public static IGlobalSession getGlobalSessionImpl() {
        return GLOBAL_SESSION;
    }

    private static final class MemoryGlobalSession implements IGlobalSession {

        private final Map<String, Object[]> entries = new ConcurrentHashMap<String, Object[]>();

        @Override
        public String get(String key) {
            Object[] entry = entries.get(key);
            if (entry == null) {
                return null;
            }
            if ((Long) entry[1] < System.currentTimeMillis()) {
                entries.remove(key, entry);
                return null;
            }
            return (String) entry[0];
        }

        @Override
        public void set(String key, String value, int timeout, TimeUnit unit) {
            entries.put(key, new Object[] {value, System.currentTimeMillis() + unit.toMillis(timeout)});
        }
    }
}
