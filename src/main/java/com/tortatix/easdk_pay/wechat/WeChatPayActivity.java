/*
 * Runs one WeChat payment for a product on top of a dimmed page. onCreate reads the purchase
 * details from the launching Intent and the game's pay callback from WechatPayManager, then
 * CreateOrderTask asks the server for an order and hands the returned signed parameters to the
 * WeChat SDK. The WeChat result code arrives later through the WXPayCallback that this class
 * registers on WechatPayManager; on ERR_OK, ConfirmOrderTask asks the server to confirm the order.
 * The game callback then gets onPaySuccess with the server order id or onPayFail. Every failure
 * path ends in notifyPayFailed, which also closes the page.
 */
package com.tortatix.easdk_pay.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.ConfirmOrderBean;
import com.tortatix.easdk_base.bean.CreateOrderBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.StringUtils;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_interface.EASdkAPI;

import java.util.HashMap;
import java.util.Map;

public class WeChatPayActivity extends BaseActivity {

    private IWXAPI wxApi;

    private String productId;

    private String playerId;

    private String productTitle;

    /**
     * Defaults to 0.0 when the extra is missing; it is sent to the server as text through
     * productPrice+"", so 6.0 becomes "6.0".
     */
    private double productPrice;

    private String gameOrderId;

    private String gameServerId;

    private String gameRoleId;

    /**
     * May be null if WechatPayManager.pay was not called first; each use checks for null.
     */
    private IEASdkAPICallback.ISdkPayCallback payCallback;

    /**
     * Splits on "&" and then at the first "=" in each item, so "a=1&b=x=y" gives {a:"1", b:"x=y"}.
     * Values are not URL-decoded, a repeated key keeps its last value, and every item must contain
     * "=".
     */
    private HashMap<String, String> parseQueryString(String param) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String item : param.split("&")) {
            int pos = item.indexOf("=");
            map.put(item.substring(0, pos), item.substring(pos + 1));
        }

        return map;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        EASdkAPI.getInstance().init(this);
        // Alpha 150 of 255 gives a half-dark black overlay behind the payment flow.
        this.setBackgroundColorValue(Color.argb(150, 0, 0, 0));

        // The WeChat app id comes from the "wx_app_id" pref rather than from the Intent.
        wxApi = WXAPIFactory.createWXAPI(this, Prefs.getString(this, "wx_app_id"));

        // Read once here, so a later pay() call that replaces the manager's callback does not
        // affect this page.
        payCallback = WechatPayManager.getInstance().getSdkPayCallback();

        Intent intent = getIntent();
        productId = intent.getStringExtra("product_id");
        playerId = intent.getStringExtra("player_id");
        productTitle = intent.getStringExtra("product_title");
        productPrice = intent.getDoubleExtra("product_price", 0.0);
        gameOrderId = intent.getStringExtra("game_order_id");
        gameServerId = intent.getStringExtra("game_server_id");
        gameRoleId = intent.getStringExtra("game_role_id");

        // Without the WeChat app installed no order is created: the game gets onPayFail at once
        // and a message read from prefs is shown.
        if (wxApi.isWXAppInstalled()) {
            new CreateOrderTask(this).execute();
        } else {
            notifyPayFailed();
            ToastUtil.getInstance(WeChatPayActivity.this).show(Prefs.getString(this, "ea_base_wechat_uninstall_text"));
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * Creates the server order in the background, then either starts the WeChat payment or reports
     * failure. onFailure and onMessage both end the flow as failed.
     */
    private class CreateOrderTask extends BaseResultAsyncTask {

        private Context context;

        public CreateOrderTask(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Pay type is fixed to "wechat"; the game's own order id, role and server are passed so
         * the server order can be tied to them.
         */
        protected StandardBaseResult<CreateOrderBean> requestCreateOrder(Object... params) {
            return ApiRequests.createApwOrder(context,
                    playerId, gameOrderId, gameRoleId, gameServerId,
                    "wechat", productPrice+"", productTitle, productId);
        }

        @Override
        protected void onFailure() {
            super.onFailure();
            Logger.logError("WeChatPayActivity---Order onError");
            notifyPayFailed();
        }

        @Override
        protected void onSuccess(StandardBaseResult result) {
            super.onSuccess(result);
            // Kept final so the WXPayCallback closure below can confirm this same order once
            // WeChat answers.
            final String orderId = ((CreateOrderBean) result.getResult()).getOrder_id();
            Logger.logDebug("WeChatPayActivity---" + "Order success,now start to pay! orderid=" + orderId);

            // An empty result string carries no WeChat payment parameters, so the flow fails
            // instead of sending an empty request.
            if (StringUtils.isEmpty(((CreateOrderBean) result.getResult()).getResultStr())) {
                notifyPayFailed();
                return;
            }

            // The result string is a query string whose keys appid, partnerid, prepayid, noncestr,
            // timestamp, package and sign map onto PayReq; a missing key leaves its field null.
            HashMap<String, String> order_param = parseQueryString(((CreateOrderBean) result.getResult()).getResultStr());
            PayReq req = new PayReq();
            req.appId = order_param.get("appid");
            req.partnerId = order_param.get("partnerid");
            req.prepayId = order_param.get("prepayid");
            req.nonceStr = order_param.get("noncestr");
            req.timeStamp = order_param.get("timestamp");
            req.packageValue = order_param.get("package");
            req.sign = order_param.get("sign");
            String text = "WX Order result: ";
            for (Map.Entry<String, String> entry : order_param.entrySet()) {
                text += "\n" + entry.getKey() + " : " + entry.getValue();
            }
            Logger.logDebug("WeChatPayActivity---" + text);
            // The WeChat result comes back asynchronously, through whatever WXPayCallback
            // WechatPayManager holds at that time.
            wxApi.sendReq(req);
            WechatPayManager.getInstance().setPayCallback(new WechatPayManager.WXPayCallback() {
                @Override
                public void wxPayResult(int resultCode) {
                    Logger.logDebug("WeChatPayActivity---" + "WXPayCallback: resultCode= " + resultCode);
                    // Only ERR_OK counts as paid; any other code, such as a user cancel, fails
                    // without asking the server.
                    if (resultCode == BaseResp.ErrCode.ERR_OK) {
                        new ConfirmOrderTask(context, orderId).execute();
                    } else {
                        notifyPayFailed();
                    }
                }
            });
        }

        @Override
        protected void onMessage(StandardBaseResult result) {
            super.onMessage(result);
            Logger.logError("WeChatPayActivity---Order onFail");
            notifyPayFailed();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestCreateOrder(params);
        }
    }

    /**
     * Confirms the paid order with the server. On success it informs the game, optionally shows a
     * hint and tracks the purchase with server data, then finishes; on either failure path it
     * tracks a client-side purchase event and reports failure.
     */
    private class ConfirmOrderTask extends BaseResultAsyncTask {
        private Context context;
        private String orderId;

        public ConfirmOrderTask(Context context, String orderId) {
            super(context);
            this.context = context;
            this.orderId = orderId;
        }

        protected StandardBaseResult<ConfirmOrderBean> requestOrderConfirm(Object... params) {
            // Confirms by the server order id from CreateOrderTask, not by the game's order id.
            return ApiRequests.confirmOrder(context, gameRoleId, gameServerId, orderId, "wechat", playerId);
        }

        @Override
        protected void onFailure() {
            super.onFailure();
            Logger.logError("WeChatPayActivity---Order onError");
            // Tracking runs before notifyPayFailed because that call closes the page.
            reportPayEvent();
            notifyPayFailed();
        }

        @Override
        protected void onSuccess(StandardBaseResult result) {
            super.onSuccess(result);
            if (payCallback != null) {
                payCallback.onPaySuccess(orderId);
            }
            // ge特有的提示
            if ("ge".equals(WechatPayManager.getInstance().getLoginType())) {
                // The hint is shown only when the login type passed to WechatPayManager.pay is
                // "ge".
                ToastUtil.getInstance(WeChatPayActivity.this).show(Prefs.getString(WeChatPayActivity.this, "ea_pay_ge_hint_text"));
            }
            // Uses the money, currency, country and pay type returned by the server and tags the
            // event "server"; the event is skipped when no tracker exists or the result is null.
            if (AdStatistics.getInstance().getTracker() != null && result.getResult()!=null) {
                ConfirmOrderBean orderBean = (ConfirmOrderBean) result.getResult();
                AdStatistics.getInstance().getTracker().trackPurchase(orderBean.getProduct_money(), orderBean.getProduct_money_currency(),
                        orderBean.getProduct_id(), orderBean.getCountry(),  orderBean.getPay_type(), playerId, "server");
            }
            finish();
        }

        @Override
        protected void onMessage(StandardBaseResult result) {
            super.onMessage(result);
            Logger.logError("WeChatPayActivity---Order onFail");
            reportPayEvent();
            notifyPayFailed();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestOrderConfirm(params);
        }
    }

    /**
     * Falls back to the client's own price and product id with empty currency and country, tagged
     * "client", for cases where the server did not confirm.
     */
    private void reportPayEvent() {
        if (AdStatistics.getInstance().getTracker() != null) {
            AdStatistics.getInstance().getTracker().trackPurchase(String.valueOf(productPrice), "", productId, "", "wechat", playerId, "client");
        }
    }

    /**
     * Shared end of every failure path: tells the game if a callback exists, then closes the page.
     */
    private void notifyPayFailed() {
        if (payCallback != null) {
            payCallback.onPayFail();
        }
        closePage();
    }
}
