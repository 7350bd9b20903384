/* Stand-in of the WeChat open SDK's IWXAPI (not the real SDK: the served AAR's classes fail the
   JVM's bytecode verifier under Robolectric). */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that started the app's wxapi result activity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
