package com.brimemex.onesdk.onesdkcore.framework;

/**
 * A login runs in two steps: the channel's own login, then the OneSDK server login with the
 * channel's user id and token.
 */
public interface IChannelLogin {
    void onCommonChannelLoginSucceed();

    void onCommonChannelLoginFail(int code, String msg);

    void onCommonChannelLoginCancelled();

    void onOneSDKLoginSucceed();

    void onOneSDKLoginFail(int code, String msg);
}
