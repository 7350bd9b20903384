package com.tortatix.easdk_lib;

/**
 * Package type chosen by the channel config: Google billing, international third-party pay or
 * the TW web pay.
 */
public enum PayKind {
    Google, Third_INTL, Third_TW;

    /**
     * Third-party pay method used with Third_INTL.
     */
    public enum Third_Intl {
        WeChat, AliPay, PayPal
    }
}
