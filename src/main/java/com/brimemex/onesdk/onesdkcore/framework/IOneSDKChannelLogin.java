/*
 * Receives the result of loginOneSDK: the server message on success, or an error code and message.
 */
package com.brimemex.onesdk.onesdkcore.framework;

public interface IOneSDKChannelLogin {
    void onOneSDKChannelLoginSucceed(String extraMsg);

    void onOneSDKChannelLoginFailed(int errorCode, String extraMsg);
}
