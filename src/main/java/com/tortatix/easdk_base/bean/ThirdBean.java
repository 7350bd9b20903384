package com.tortatix.easdk_base.bean;

/**
 * A third-party account (fb, google) bound to the login account. Gson field names are the JSON keys.
 */
public class ThirdBean {
    private String third_type;
    private String third_id;
    private String third_username;

    public String getThird_type() {
        return third_type;
    }

    public String getThird_id() {
        return third_id;
    }

    public String getThird_username() {
        return third_username;
    }
}
