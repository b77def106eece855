package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the platform's id service: ids unique in the process.
 */
public class DBServiceHelper {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long genGlobalLongId() {
        return NEXT.incrementAndGet();
    }
}
