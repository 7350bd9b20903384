/*
 * Lets a channel report the end of its init: success, or failure with a message.
 */
package com.brimemex.onesdk.onesdkcore.framework;

public interface IChannelInit {
    void onChannelInitSucceed();

    void onChannelInitFail(String msg);
}
