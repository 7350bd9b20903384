package com.tortatix.easdk_base.bean;

/**
 * One phone region: its name and dialling number. Gson field names are the JSON keys.
 */
public class LocationBean {
    private String name;
    private String num;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
