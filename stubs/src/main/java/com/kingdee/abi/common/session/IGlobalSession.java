// Stand-in for the host platform's global session: a key-value store with expiry.
package com.kingdee.abi.common.session;

import java.util.concurrent.TimeUnit;

public interface IGlobalSession {

    String get(String key);

    void set(String key, String value, int timeout, TimeUnit unit);

    long incrBy(String key, long increment);

    void expireAfter(String key, long duration, TimeUnit unit);

    void remove(String key);
}
