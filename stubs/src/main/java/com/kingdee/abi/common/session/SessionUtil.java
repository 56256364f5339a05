// Stand-in for the host platform's session access: in-memory maps, one per user of the current context.
package com.kingdee.abi.common.session;

import com.kingdee.abi.common.context.UserContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
}
