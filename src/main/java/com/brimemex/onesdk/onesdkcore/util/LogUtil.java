/*
 * Static helpers that log each message two ways: d, e, v and w first hand tag and msg to the
 * LogManager singleton through recordLog, then write to the framework Log instance for that tag at
 * the matching level. Because recordLog catches any Exception from LogManager, the logcat write
 * still happens when storing fails. The three-argument e stores only msg; the Throwable goes to
 * the framework log alone.
 */
package com.brimemex.onesdk.onesdkcore.util;

import com.brimemex.framework.utils.Log;
import com.brimemex.onesdk.onesdkcore.log.manager.LogManager;

public class LogUtil  {

    public static void d(String tag, String msg) {
        recordLog(tag, msg);
        Log.getLog(tag).d(msg);
    }

    public static void e(String tag, String msg) {
        recordLog(tag, msg);
        Log.getLog(tag).e(msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        recordLog(tag, msg);
        Log.getLog(tag).e(msg, tr);
    }

    /**
     * 直接进行logcat，不进行日志存储
     *
     * @param tag
     * @param msg
     */
    public static void logcat(String tag, String msg) {
        Log.getLog(tag).d(msg);
    }

    /**
     * 交给LogManager记录日志，出错时只打印异常
     *
     * @param tag
     * @param msg
     */
    public static void recordLog(String tag, String msg) {
        try {
            LogManager.getInstance().log(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void v(String tag, String msg) {
        recordLog(tag, msg);
        Log.getLog(tag).v(msg);
    }

    public static void w(String tag, String msg) {
        recordLog(tag, msg);
        Log.getLog(tag).w(msg);
    }

}
