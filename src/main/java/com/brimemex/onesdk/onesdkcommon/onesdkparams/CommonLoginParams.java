package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;

/**
 * The OneSDK server login request: the channel's user id and token.
 */
public class CommonLoginParams extends RequestCommon {
    private String channelUid;
    private String channelToken;

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }
}
