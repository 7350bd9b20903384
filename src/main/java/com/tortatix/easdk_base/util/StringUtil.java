package com.tortatix.easdk_base.util;

public class StringUtil {

    /**
     * True when the text is non-empty and only ASCII digits.
     */
    public static boolean isDigits(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
