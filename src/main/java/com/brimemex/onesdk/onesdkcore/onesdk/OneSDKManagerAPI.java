/*
 * Holds one process-wide OneSDKAPI, which initOneSDKAPI builds around a channel class loaded by
 * name through reflection. getOneSDKAPI returns null until that call has run, and each further
 * call replaces the held API.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKAPI;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;

/**
 * Creates the OneSDK API with the channel this build carries, which is found by its class name.
 */
public enum OneSDKManagerAPI {
    INSTANCE;

    static final String CHANNEL_CLASS = "com.brimemex.onesdk.onesdkcommon.onesdkchannel.OneSDKChannel";

    private OneSDKAPI oneSDKAPI;

    public void initOneSDKAPI(Activity activity) {
        OneSDKChannelBase channel;
        try {
            // The class needs an accessible no-argument constructor. A missing class or
            // constructor becomes IllegalStateException. A class that is not a OneSDKChannelBase
            // throws ClassCastException instead, which this catch does not take.
            channel = (OneSDKChannelBase) Class.forName(CHANNEL_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("OneSDK channel not found: " + CHANNEL_CLASS, e);
        }
        oneSDKAPI = new OneSDKAPI(activity, channel);
    }

    public OneSDKAPI getOneSDKAPI() {
        return oneSDKAPI;
    }
}
