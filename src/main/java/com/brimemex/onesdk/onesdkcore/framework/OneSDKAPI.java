/*
 * The game drives the SDK through this class. The constructor hands the Activity to a single
 * channel. onesdkInit must run first, because it stores the game's callbacks, sets the app and
 * channel ids and reads the config. Each later call goes into the channel and wraps the game's
 * callbacks in channel callback objects. Login reports success to the game only after the second
 * step, using the user id and token the channel base kept. Pay creates the server order before the
 * channel's payment and passes that order id to every later result.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.framework.utils.Log;
import com.brimemex.onesdk.onesdkcore.bean.ResponseCommon;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

/**
 * The OneSDK API the game calls: each call goes to the channel, and the channel's results go back
 * to the game's callbacks.
 */
public final class OneSDKAPI {
    private static final String TAG = "OneSDKAPI";

    private final OneSDKChannelBase channel;
    private IOneSDKAPICallback.ILoginCallback loginCallback;

    /**
     * Writes the Activity into the channel's package field; the channel's createOrder and
     * getActivity rely on it, so they work only after this constructor has run.
     */
    public OneSDKAPI(Activity activity, OneSDKChannelBase channel) {
        this.channel = channel;
        channel.activity = activity;
    }

    public void onesdkSetDebug(boolean debug) {
        Log.setDebug(debug);
    }

    /**
     * Reads the channel config, sets the server environment from the channel's dev config, then
     * inits the channel. A config that cannot be read fails the init.
     */
    public void onesdkInit(int appId, String appKey, final IOneSDKAPICallback.IInitCallback initCallback,
                           IOneSDKAPICallback.ILoginCallback loginCallback,
                           IOneSDKAPICallback.ILogoutCallback logoutCallback) {
        // VolleyRequest hashes the app key set here into its cipher key, so it has to be set
        // before any encrypted request goes out.
        SdkConfig.getInstance().setAppId(appId);
        SdkConfig.getInstance().setSecretKey(appKey);
        SdkConfig.getInstance().setChannelId(channel.getChannelId());
        this.loginCallback = loginCallback;
        // Kept on the channel, because the channel, not this class, reports a logout through
        // onesdkChannelLogoutSuccess.
        channel.logoutCallback = logoutCallback;
        try {
            // Any exception, such as a missing asset or a missing init, login or pay section,
            // stops init here and is reported as a failure; the channel's own init is then never
            // called.
            channel.readConfig();
        } catch (Exception e) {
            LogUtil.e(TAG, "channel config", e);
            initCallback.onInitFailed("channel config: " + e.getMessage());
            return;
        }
        OneSDKDevConfig devConfig = channel.initOneSDKDevEnv();
        // The network mode and locale are stored globally before the channel's init starts.
        DownloadParams.setNetMode(devConfig.getNetMode());
        OneSDKLocalConfig.setLocaleMode(devConfig.getLocaleMode());
        LogUtil.d(TAG, "init " + channel.getChannelName() + " " + channel.getChannelVersion() + ", " + devConfig.getNetMode());
        channel.onInitImpl(new IChannelInit() {
            @Override
            public void onChannelInitSucceed() {
                initCallback.onInitSucceed();
            }

            @Override
            public void onChannelInitFail(String msg) {
                initCallback.onInitFailed(msg);
            }
        });
    }

    public void onesdkLogin() {
        // The channel's first-step success is only logged; the game hears of success only through
        // onOneSDKLoginSucceed, after the server login has stored the user id and token.
        channel.onLoginImpl(new IChannelLogin() {
            @Override
            public void onCommonChannelLoginSucceed() {
                LogUtil.d(TAG, "channel login succeed");
            }

            @Override
            public void onCommonChannelLoginFail(int code, String msg) {
                loginCallback.onLoginFailed(msg);
            }

            @Override
            public void onCommonChannelLoginCancelled() {
                loginCallback.onLoginCancelled();
            }

            @Override
            public void onOneSDKLoginSucceed() {
                // Reads the fields that loginOneSDK filled from a code 0 reply.
                loginCallback.onLoginSucceed(channel.userId, channel.token);
            }

            @Override
            public void onOneSDKLoginFail(int code, String msg) {
                loginCallback.onLoginFailed(msg);
            }
        });
    }

    public void onesdkLogout() {
        // Passes an empty callback object; the logout result reaches the game through the logout
        // callback given at init.
        channel.onLogoutImpl(new IChannelLogout() {
        });
    }

    /**
     * Creates the order on the OneSDK server first; only then does the channel pay it.
     */
    public void onesdkPay(final OneSDKOrderParams orderParams, final IOneSDKAPICallback.IPayCallback payCallback) {
        // onPayInit turns the game's order into the channel's request params before the server
        // call is made.
        channel.createOrder(channel.onPayInit(orderParams), new Response.Listener<ResponseCommon>() {
            @Override
            public void onResponse(ResponseCommon response) {
                // Any non-zero code, including the -1 default when the reply carries none, fails
                // the pay before the channel is asked to pay; since no order id exists yet, the
                // first argument is a fixed text.
                if (response.getCode() != 0) {
                    payCallback.onPayFailed("create order failed", response.getMsg());
                    return;
                }
                final String orderId = response.getOrderId();
                // On this path the payExtra argument is always null.
                channel.onPayImpl(orderParams, null, new IChannelPay() {
                    @Override
                    public void onCommonChannelPaySucceed() {
                        payCallback.onPaySucceed(orderId);
                    }

                    @Override
                    public void onCommonChannelPayFail(int code, String msg) {
                        payCallback.onPayFailed(orderId, msg);
                    }

                    @Override
                    public void onCommonChannelPayCancelled() {
                        payCallback.onPayCancelled(orderId);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and parse errors both arrive here, and the error's text becomes
                // the failure message.
                LogUtil.e(TAG, "create order failed", error);
                payCallback.onPayFailed("create order failed", String.valueOf(error));
            }
        });
    }

    public void onesdkSubmitEnterServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        channel.submitEnterServerUserinfo(userInfo, callback);
    }

    /**
     * The channel has no exit view of its own, so the game shows its exit view and the key is
     * consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback exitCallback) {
        // Runs for every key code, not only the back key, and always returns true.
        exitCallback.onGameHasExitView();
        return true;
    }

    public void onRelease(IOneSDKAPICallback.ICompleteCallback callback) {
        // Shuts down the request sender before telling the game; a later request builds a new
        // sender.
        channel.release();
        callback.onComplete();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback callback) {
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback callback) {
        channel.onActivityResult(requestCode, resultCode, data, callback);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        channel.onRestoreInstanceState(savedInstanceState, callback);
    }

    public void onDestroy(IOneSDKAPICallback.ICompleteCallback callback) {
        channel.onDestroy(callback);
    }
}
