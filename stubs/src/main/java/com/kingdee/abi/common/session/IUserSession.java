// Stand-in for the host platform's per-user session store.
package com.kingdee.abi.common.session;

public interface IUserSession {

    String get(String key);

    void set(String key, String value);

    <T> T getCache(String key, Class<T> type);

    /** Keeps an object (a report's data source, ...) in the session; null removes it. */
    void setCache(String key, Object value);
}
