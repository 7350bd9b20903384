package com.tortatix.easdk_base.bean;

/**
 * Login view settings of the SDK configuration. Gson field names are the JSON keys.
 */
public class LoginViewBean {
    private boolean auShow;

    public boolean isAuShow() {
        return auShow;
    }
}
