package com.brimemex.yttljgjb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_pay.wechat.WechatPayManager;

/**
 * WeChat answers a payment by starting this activity (the SDK looks for it under the app's
 * package, in wxapi). The result goes to the WXPayCallback that WeChatPayActivity registered.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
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
        WechatPayManager.WXPayCallback callback = WechatPayManager.getInstance().getPayCallback();
        if (resp.getType() == BaseReq.COMMAND_PAY_BY_WX && callback != null) {
            callback.wxPayResult(resp.errCode);
        }
    }
}
