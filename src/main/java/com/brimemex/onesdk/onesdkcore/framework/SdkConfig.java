/*
 * One process-wide holder for the app id, app key and channel id; onesdkInit writes them and
 * VolleyRequest reads the key for its cipher. They stay 0 or null until init runs.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * The app id, app key and channel id that onesdkInit sets and the requests carry.
 */
public final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    private int appId;
    private String secretKey;
    private int channelId;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
