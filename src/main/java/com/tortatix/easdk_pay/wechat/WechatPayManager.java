/*
 * Process-wide singleton that carries payment state between the game and WeChatPayActivity. pay()
 * stores the game's callback and login type and starts the activity with the purchase details as
 * extras; the activity reads these back and registers a WXPayCallback here to receive WeChat's
 * result code. Each field holds one value, so a new pay() or setPayCallback replaces the previous
 * one.
 */
package com.tortatix.easdk_pay.wechat;

import android.content.Context;
import android.content.Intent;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.util.PreconditionCheck;

public class WechatPayManager {

    private static final String TAG = "WechatPayManager---";

    protected WechatPayManager() {
    }

    private static WechatPayManager INSTANCE;

    /**
     * 获取 WechatPayManager 的单例
     */
    public static synchronized WechatPayManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WechatPayManager();
        }
        return INSTANCE;
    }

    private IEASdkAPICallback.ISdkPayCallback mSdkPayCallback;
    private String mLoginType;
    private WXPayCallback mPayCallback;

    public WXPayCallback getPayCallback() {
        return mPayCallback;
    }

    public void setPayCallback(WXPayCallback payCallback) {
        this.mPayCallback = payCallback;
    }

    public String getLoginType() {
        return mLoginType;
    }

    public IEASdkAPICallback.ISdkPayCallback getSdkPayCallback() {
        return mSdkPayCallback;
    }

    public void pay(Context context, String playerId, String productId, String productTitle,
                    double productPrice, String gameOrderId, String gameServerId, String gameRoleId,
                    String loginType, IEASdkAPICallback.ISdkPayCallback callback) {
        // When the WeChat SDK class is absent it returns without starting the activity and without
        // calling the callback.
        if (!PreconditionCheck.checkClassExists("com.tencent.mm.opensdk.openapi.IWXAPI")) return;
        mSdkPayCallback = callback;
        mLoginType = loginType;
        Intent intent = new Intent(context, WeChatPayActivity.class);
        intent.putExtra("player_id", playerId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_title", productTitle);
        intent.putExtra("product_price", productPrice);
        intent.putExtra("game_order_id", gameOrderId);
        intent.putExtra("game_server_id", gameServerId);
        intent.putExtra("game_role_id", gameRoleId);
        context.startActivity(intent);
    }

    /**
     * Receives the WeChat response error code; WeChatPayActivity treats BaseResp.ErrCode.ERR_OK as
     * paid.
     */
    public interface WXPayCallback {
        public void wxPayResult(int resultCode);
    }
}
