package com.tortatix.easdk_base.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class StringUtils {

    private static final ConcurrentHashMap<String, Pattern> PATTERN_CACHE =
            new ConcurrentHashMap<>();


    /**
     * Check {@code str} is empty.
     *
     * @param str The string to check.
     * @return If {@code str} is null or length is 0, return true, otherwise return false.
     * "    ".isEmpty: false
     */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }
}
