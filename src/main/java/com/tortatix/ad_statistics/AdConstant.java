package com.tortatix.ad_statistics;

import java.util.HashSet;
import java.util.Set;

/**
 * The ad SDKs enabled in this process, by code: 5 = AppsFlyer, 2 = Facebook, 3 = Firebase.
 * Each SDK gets the plain event name with its own prefix (af_, fb_, ge_).
 */
public class AdConstant {
    private static final Set<Integer> registered = new HashSet<>();

    public static synchronized void register(int code) {
        registered.add(code);
    }

    public static synchronized boolean isRegistered(int code) {
        return registered.contains(code);
    }

    public static String eventNameFor(String eventName, int code) {
        if (code == 5) {
            return "af_" + eventName;
        } else if (code == 2) {
            return "fb_" + eventName;
        } else if (code == 3) {
            return "ge_" + eventName;
        }
        return eventName;
    }
}
