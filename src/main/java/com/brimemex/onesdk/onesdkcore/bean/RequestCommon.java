/*
 * Holds the app, channel and platform ids and a device map that go out with every server request;
 * only setters exist here, so nothing in this class reads the values back.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.HashMap;

/**
 * Fields every OneSDK server request carries; HttpRequestSender fills them before sending.
 */
public class RequestCommon {
    private int appId;
    private int channelId;
    private int platformId;
    /**
     * A string-to-string map of device details that stays null until setDevice is called.
     */
    private HashMap<String, String> device;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public void setDevice(HashMap<String, String> device) {
        this.device = device;
    }
}
