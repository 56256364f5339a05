// Stand-in for the host platform's id generator: increasing ids, unique within the running program.
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public final class DBServiceHelper {

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000L);

    private DBServiceHelper() {
    }

    public static String genStringId() {
        return String.valueOf(LAST_ID.incrementAndGet());
    }
}
