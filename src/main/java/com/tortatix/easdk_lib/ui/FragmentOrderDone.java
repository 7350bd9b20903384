/*
 * Marks the done tab's order list with the type "done".
 */
package com.tortatix.easdk_lib.ui;

public class FragmentOrderDone extends FragmentBaseOrder {
    @Override
    protected String getOrderType() {
        return "done";
    }
}
