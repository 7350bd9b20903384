package com.tortatix.easdk_base.util;

public class TimeUtil {
    /** A recover code may be reset once a day. */
    private static final long INTERVAL_MS = 24L * 60 * 60 * 1000;

    public static boolean isIntervalElapsed(long then, long now) {
        return now - then >= INTERVAL_MS;
    }
}
