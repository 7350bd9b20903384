/*
 * Every channel extends this base. The subclass supplies the channel SDK steps and the config
 * reader, and the base owns the shared state. OneSDKAPI fills activity and logoutCallback,
 * readConfig replaces the three config maps, loginOneSDK fills userId and token, createOrder fills
 * the order id, and onesdkChannelLogoutSuccess clears the login. One HttpRequestSender is made on
 * the first request and reused until release. Unless a channel overrides them, the hooks for role
 * data and Activity events complete at once.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;
import com.brimemex.onesdk.onesdkcore.bean.ResponseCommon;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.net.HttpRequestSender;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A OneSDK channel: the channel SDK's own steps are the abstract methods; the base keeps the
 * Activity, the channel config, the OneSDK server login (user id, token) and the order id.
 */
public abstract class OneSDKChannelBase {
    private static final String TAG = "OneSDKChannelBase";

    /**
     * Package-private so that OneSDKAPI can set it; null until an OneSDKAPI is built with this
     * channel.
     */
    Activity activity;
    IOneSDKAPICallback.ILogoutCallback logoutCallback;
    /**
     * userId and token hold the OneSDK server's login, not the channel's own; both are null before
     * the first successful login and after logout.
     */
    String userId;
    String token;
    private String oneSDKOrderId;
    /**
     * The maps start empty, so getInitConfig never returns null before readConfig; readConfig then
     * swaps in the maps the reader returns.
     */
    private HashMap<String, Param> initConfig = new HashMap<>();
    private HashMap<String, Param> loginConfig = new HashMap<>();
    private HashMap<String, Param> payConfig = new HashMap<>();
    private HttpRequestSender requestSender;

    public abstract ConfigReader getConfigReader();

    public abstract OneSDKDevConfig initOneSDKDevEnv();

    public abstract void onInitImpl(IChannelInit iChannelInit);

    public abstract void onLoginImpl(IChannelLogin iChannelLogin);

    /**
     * Returns the order request for the server; OneSDKAPI passes its result straight into
     * createOrder.
     */
    public abstract BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams);

    public abstract void onPayImpl(OneSDKOrderParams oneSDKOrderParams, String payExtra, IChannelPay iChannelPay);

    public abstract void onLogoutImpl(IChannelLogout iChannelLogout);

    public abstract boolean commonIsSupportFunction(String functionName, String functionArg);

    public abstract void commonCallFunction(String functionName, String functionArg, Class[] argsClasses, OneSDKParam oneSDKParam, IOneSDKListener... callbacks);

    public abstract int getChannelId();

    public abstract String getChannelName();

    public abstract String getChannelVersion();

    public boolean closeCrashHandler() {
        return false;
    }

    public Activity getActivity() {
        return activity;
    }

    public HashMap<String, Param> getInitConfig() {
        return initConfig;
    }

    public String getOneSDKOrderId() {
        return oneSDKOrderId;
    }

    void readConfig() throws IOException, JSONException {
        ConfigReader reader = getConfigReader();
        JSONObject config = reader.readConfig();
        // getJSONObject throws JSONException if a section is missing; the maps assigned before
        // that point are already replaced, and the later ones stay as they were.
        initConfig = reader.readChannelInitParams(config.getJSONObject("init"));
        loginConfig = reader.readChannelLoginParams(config.getJSONObject("login"));
        payConfig = reader.readChannelPayParams(config.getJSONObject("pay"));
    }

    HttpRequestSender getRequestSender(Context context) {
        // Created with the first caller's Context and then reused, so a later Context is ignored
        // until release clears the sender.
        if (requestSender == null) {
            requestSender = new HttpRequestSender(context);
        }
        return requestSender;
    }

    void release() {
        if (requestSender != null) {
            requestSender.shutdown();
            // The game may go on (the exit view cancelled): the next request starts a new sender.
            requestSender = null;
        }
    }

    /**
     * Logs in to the OneSDK server with the channel's user id and token; the server's user id and
     * token are kept for the game's login callback.
     */
    public void loginOneSDK(Context context, RequestCommon loginParams, final IOneSDKChannelLogin callback) {
        // Posts the login params to the login URL and parses the reply into a ResponseCommon.
        getRequestSender(context).postRequest(DownloadParams.getLoginUrl(), loginParams, ResponseCommon.class,
                new Response.Listener<ResponseCommon>() {
                    @Override
                    public void onResponse(ResponseCommon response) {
                        // Only code 0 counts as success; a reply without a code keeps
                        // ResponseCommon's default of -1 and fails with that code.
                        if (response.getCode() == 0) {
                            userId = response.getUserId();
                            token = response.getToken();
                            callback.onOneSDKChannelLoginSucceed(response.getMsg());
                        } else {
                            callback.onOneSDKChannelLoginFailed(response.getCode(), response.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.e(TAG, "OneSDK login failed", error);
                        // -1 marks a network or parse error, which has no server code.
                        callback.onOneSDKChannelLoginFailed(-1, String.valueOf(error));
                    }
                });
    }

    /**
     * Creates the order on the OneSDK server and keeps its order id for getOneSDKOrderId.
     */
    void createOrder(BaseOrderParams orderParams, final Response.Listener<ResponseCommon> listener,
                     Response.ErrorListener errorListener) {
        // Uses the Activity as the Context, so OneSDKAPI must have set it before any order is
        // made.
        getRequestSender(activity).postRequest(DownloadParams.getPayUrl(), orderParams, ResponseCommon.class,
                new Response.Listener<ResponseCommon>() {
                    @Override
                    public void onResponse(ResponseCommon response) {
                        // The order id is kept only on success, so a failed order leaves the
                        // previous id in place; the caller's listener runs in both cases.
                        if (response.getCode() == 0) {
                            oneSDKOrderId = response.getOrderId();
                        }
                        listener.onResponse(response);
                    }
                }, errorListener);
    }

    protected void onesdkChannelLogoutSuccess() {
        // The server login is cleared before the game is told, so its callback sees no old user id
        // or token; logoutCallback is still null if init has not run.
        userId = null;
        token = null;
        if (logoutCallback != null) {
            logoutCallback.onLogoutSucceed();
        }
    }

    protected void submitCreateRoleUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // The submit hooks complete at once by default; a channel overrides them to do its own
        // work first.
        iCompleteCallback.onComplete();
    }

    protected void submitEnterServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        iCompleteCallback.onComplete();
    }

    protected void submitLevelUpUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        iCompleteCallback.onComplete();
    }

    protected void submitExitServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        iCompleteCallback.onComplete();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // Each lifecycle hook completes at once by default, so the game's callback still runs for
        // a channel that has nothing to do.
        iCompleteCallBack.onComplete();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        iCompleteCallBack.onComplete();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        iCompleteCallBack.onComplete();
    }

    public void onDestroy(IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        iCompleteCallBack.onComplete();
    }
}
