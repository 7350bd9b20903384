package com.tortatix.easdk_base.bean;

/**
 * Forced update settings of the SDK configuration. Gson field names are the JSON keys.
 */
public class VersionDataBean {
    private String message;
    private String update_url;
    private int lowest_version_code;

    public String getMessage() {
        return message;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public int getLowest_version_code() {
        return lowest_version_code;
    }
}
