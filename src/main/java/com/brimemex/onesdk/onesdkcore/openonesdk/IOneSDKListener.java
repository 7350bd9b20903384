package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * Callback of a channel's own function (commonCallFunction).
 */
public interface IOneSDKListener {
}
