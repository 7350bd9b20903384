package com.tortatix.easdk_base.bean;

/**
 * Reply of a temporary password request; sms is "-1" when nothing is to be shown. Gson field names are the JSON keys.
 */
public class SMSBean {
    private String sms;

    public String getSms() {
        return sms;
    }
}
