// Stand-in for the host platform's user session.
package com.kingdee.abi.common.session;

public interface IUserSession {

    <T> T getCache(String key, Class<T> type);
}
