package com.tortatix.easdk_base.bean;

import java.util.List;

/**
 * Reply of the phone region list. Gson field names are the JSON keys.
 */
public class LocationListBean {
    private List<LocationBean> location_list;

    public List<LocationBean> getLocation_list() {
        return location_list;
    }
}
