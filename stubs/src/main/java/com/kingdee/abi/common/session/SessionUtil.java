// Stand-in for the host platform's session access: the global session is an in-memory map with expiry.
package com.kingdee.abi.common.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class SessionUtil {

    private static final IGlobalSession GLOBAL_SESSION = new MemoryGlobalSession();

    private SessionUtil() {
    }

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
