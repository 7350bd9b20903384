package com.tortatix.easdk_base.util;

/**
 * Reports whether a click came within 500 ms of the previous one, using one static timestamp
 * shared by all callers.
 */
public class ClickThrottle {

    private static long lastClickTime;


    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag = false;
        if (lastClickTime != 0 && time - lastClickTime < 500) {
            flag = true;
        }
        lastClickTime = time;
        return flag;
    }

}
