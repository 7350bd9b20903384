package com.brimemex.yttljgjb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_lib.manager.WeChatShareManager;

/**
 * WeChat answers a share by starting this activity (the SDK looks for it under the app's package,
 * in wxapi). The result goes to the callback of the latest WeChatShareManager share.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Prefs.getString(this, "wx_app_id"));
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatShareManager.IWeChatShareCallback callback = WeChatShareManager.getInstance().getCallback();
        if (resp.getType() == BaseReq.COMMAND_SENDMESSAGE_TO_WX && callback != null) {
            callback.onShareResult(resp.errCode);
        }
    }
}
