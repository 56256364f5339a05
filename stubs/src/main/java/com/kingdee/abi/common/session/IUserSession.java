// Stand-in for the host platform's per-user session store.
package com.kingdee.abi.common.session;

public interface IUserSession {

    String get(String key);

    void set(String key, String value);

    <T> T getCache(String key, Class<T> type);
}
