package com.tortatix.easdk_base.bean;

import java.util.List;

/**
 * One page of orders and the cursor for the next page. Gson field names are the JSON keys.
 */
public class OrderBeanList {
    private List<OrderBean> order_list;
    private String extra_for_next_request;

    public List<OrderBean> getOrder_list() {
        return order_list;
    }

    public String getExtra_for_next_request() {
        return extra_for_next_request;
    }
}
