package com.brimemex.yttljgjb.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tortatix.easdk_lib.manager.WeChatShareManager;

/**
 * WeChat answers a share by starting this activity (the SDK looks for it under the app's package,
 * in wxapi). It reads the answer as WXPayEntryActivity does; the result goes to the callback of the
 * latest WeChatShareManager share.
 */
public class WXEntryActivity extends WXPayEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        WeChatShareManager.IWeChatShareCallback callback = WeChatShareManager.getInstance().getCallback();
        if (resp.getType() == BaseReq.COMMAND_SENDMESSAGE_TO_WX && callback != null) {
            callback.onShareResult(resp.errCode);
        }
    }
}
