/*
 * A static holder for the locale set during onesdkInit; it is null before init, and also after
 * init if the dev config gave no locale.
 */
package com.brimemex.onesdk.onesdkcore.locale;

/**
 * The locale the channel's dev config chose at init.
 */
public final class OneSDKLocalConfig {
    private static LocaleMode localeMode;

    private OneSDKLocalConfig() {
    }

    public static LocaleMode getLocaleMode() {
        return localeMode;
    }

    public static void setLocaleMode(LocaleMode mode) {
        localeMode = mode;
    }

    public enum LocaleMode {
        MAINLAND,
        TRADITIONAL_CHINESE,
        US,
        KOREA
    }
}
