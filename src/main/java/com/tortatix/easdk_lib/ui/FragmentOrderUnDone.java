/*
 * Marks the undone tab's order list with the type "error".
 */
package com.tortatix.easdk_lib.ui;

public class FragmentOrderUnDone extends FragmentBaseOrder {
    @Override
    protected String getOrderType() {
        return "error";
    }
}
