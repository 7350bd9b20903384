/*
 * Lets a channel report how a payment ended: success, failure with a code and message, or cancel.
 */
package com.brimemex.onesdk.onesdkcore.framework;

public interface IChannelPay {
    void onCommonChannelPaySucceed();

    void onCommonChannelPayFail(int code, String msg);

    void onCommonChannelPayCancelled();
}
