package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * Arguments of a channel's own function (commonCallFunction).
 */
public class OneSDKParam {
}
