// Stand-in for the host platform's session shared by all nodes.
package com.kingdee.abi.common.session;

import java.util.concurrent.TimeUnit;

public interface IGlobalSession {

    long incrBy(String key, long increment);

    void expireAfter(String key, long duration, TimeUnit unit);

    void remove(String key);
}
