package com.brimemex.framework.utils;

/**
 * Tagged log over android.util.Log. Debug and verbose lines print only while the debug flag is on;
 * warnings and errors always print.
 */
public final class Log {
    private static boolean debug;

    private final String tag;

    private Log(String tag) {
        this.tag = tag;
    }

    public static Log getLog(String tag) {
        return new Log(tag);
    }

    /**
     * Logs under the simple class name of the given object.
     */
    public static Log getLog(Object owner) {
        return new Log(owner.getClass().getSimpleName());
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public void d(String msg) {
        if (debug) {
            android.util.Log.d(tag, msg);
        }
    }

    public void v(String msg) {
        if (debug) {
            android.util.Log.v(tag, msg);
        }
    }

    public void w(String msg) {
        android.util.Log.w(tag, msg);
    }

    public void e(String msg) {
        android.util.Log.e(tag, msg);
    }

    public void e(String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
