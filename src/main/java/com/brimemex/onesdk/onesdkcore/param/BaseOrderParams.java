package com.brimemex.onesdk.onesdkcore.param;

import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;

/**
 * An order request a channel builds in onPayInit; it is sent to the order URL.
 */
public abstract class BaseOrderParams extends RequestCommon {
}
