/*
 * Holds the SDK's process-wide session state in one eagerly created singleton: login and player
 * data, the login and logout callbacks, the chosen PayKind, the channel, and UI flags for customer
 * service, options, VIP display and position. pay routes a payment request to the web pay activity
 * or to the WeChat, AliPay, PayPal or billing managers according to payKind. The record*Event
 * methods forward analytics to the AdStatistics tracker. setPayKind must run before pay, and a
 * player bean must be present, because the pay branches read the player id from it. clearSession
 * drops only the login-related beans and leaves callbacks, pay kind and flags in place.
 */
package com.tortatix.easdk_lib;

import android.content.Context;
import android.content.Intent;

import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.LoginViewBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.bean.RoleInfoBean;
import com.tortatix.easdk_base.bean.VersionDataBean;
import com.tortatix.easdk_base.net.SdkUrls;
import com.tortatix.easdk_base.util.DeviceInfo;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_pay.alipay.AliPayManager;
import com.tortatix.easdk_pay.billing.PayManager;
import com.tortatix.easdk_pay.paypal.PayPalManager;
import com.tortatix.easdk_pay.tw_official_pay.ActivityPayWeb;
import com.tortatix.easdk_pay.wechat.WechatPayManager;

import java.util.HashMap;

/**
 * 存储SDK登录状态和session
 *
 */
public class SdkSession {

    private static final SdkSession INSTANCE = new SdkSession();
    /**
     * Stored as given by setChannel; getPayChannel does not read it and derives its own value.
     */
    private String channel;
    private IEASdkAPICallback.ISdkLoginCallback loginCallback;
    private IEASdkAPICallback.ISdkLogoutCallback logoutCallback;
    /**
     * Only a flag: nothing in this class checks it before pay or the record calls.
     */
    private boolean sdkInitialized;
    private CommonLoginBean commonLoginBean;
    private LoginViewBean loginViewBean;
    private PlayerBean playerBean;
    private RoleInfoBean roleInfoBean;
    private VersionDataBean versionData;
    /**
     * Defaults: customer service and options are enabled, showVip is off, and position is
     * "center_right".
     */
    private boolean customerServiceVisible = true;

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }

    private boolean optionEnabled = true;
    private boolean showVip;

    private SdkSession() {
    }

    public static SdkSession getInstance() {
        return INSTANCE;
    }

    /**
     * Stays null until setPayKind runs; pay treats null as a configuration error and returns after
     * showing a toast.
     */
    private PayKind payKind;

    public PayKind getPayKind(){
        return payKind;
    }

    public void setCommonLoginBean(CommonLoginBean commonLoginBean) {
        this.commonLoginBean = commonLoginBean;
    }

    public CommonLoginBean getCommonLoginBean() {
        return commonLoginBean;
    }

    public PlayerBean getPlayerBean() {
        return playerBean;
    }

    public void setPlayerBean(PlayerBean playerBean) {
        this.playerBean = playerBean;
    }

    public VersionDataBean getVersionData() {
        return versionData;
    }

    public void setVersionData(VersionDataBean versionData) {
        this.versionData = versionData;
    }

    public RoleInfoBean getRoleInfoBean() {
        return roleInfoBean;
    }

    public void setRoleInfoBean(RoleInfoBean roleInfoBean) {
        this.roleInfoBean = roleInfoBean;
    }

    public IEASdkAPICallback.ISdkLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(IEASdkAPICallback.ISdkLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public IEASdkAPICallback.ISdkLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void setLogoutCallback(IEASdkAPICallback.ISdkLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public void setSdkInitialized(boolean sdkInitialized) {
        this.sdkInitialized = sdkInitialized;
    }

    public LoginViewBean getLoginViewBean() {
        return loginViewBean;
    }

    public void setLoginViewBean(LoginViewBean loginViewBean) {
        this.loginViewBean = loginViewBean;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {

        this.channel = channel;
    }

    public boolean isCustomerServiceVisible(){
        return customerServiceVisible;
    }

    public void setCustomerServiceVisible(boolean customerServiceVisible){
        this.customerServiceVisible = customerServiceVisible;
    }

    /**
     * Google billing yields a fixed channel code chosen by the configured backend base URL: TW-GP
     * when SdkUrls.baseUrl equals the literal compared below, and INTL-GP for any other value.
     * Every other pay kind, including null, takes the device channel from DeviceInfo.
     */
    public String getPayChannel(Context activity) {

        if (getPayKind() == PayKind.Google){
            if (SdkUrls.baseUrl.equals("https://sdk-tw.example")) {
                return "TW-GP";
            } else {
                return "INTL-GP";
            }
        }
        return DeviceInfo.getChannel(activity);
    }

    /**
     * Results reach payCallback only through the third-party managers; the early return, the
     * Third_TW branch and the default branch never call it.
     */
    public void pay(Context activity, PayKind.Third_Intl third_intl, String productId, String productName, double price, String cpOrderId, String serverId, String roleId, String extras, IEASdkAPICallback.ISdkPayCallback payCallback) {
        if (payKind == null){
            ToastUtil.getInstance(activity).show("支付方式选择错误");
            return;
        }
        // Without a login bean, the login type sent to every channel is the empty string rather
        // than null.
        String loginType = getCommonLoginBean() == null ? "" : getCommonLoginBean().getLogin_type();
        switch (payKind) {
            // Starts the web payment screen with the order fields as string extras; productName
            // and price are not sent, and extras travels under the goodsType key.
            case Third_TW:
                Intent intent = new Intent(activity, ActivityPayWeb.class);
                // Throws NullPointerException when no player bean is set, as every branch below
                // also does; isSessionReady returning true rules this out.
                intent.putExtra("playerId", SdkSession.getInstance().getPlayerBean().getPlayer_id());
                intent.putExtra("productId", productId);
                intent.putExtra("orderNum", cpOrderId);
                intent.putExtra("serverId", serverId);
                intent.putExtra("roleId", roleId);
                intent.putExtra("goodsType", extras);
                intent.putExtra("loginType", loginType);
                activity.startActivity(intent);
                break;
            case Third_INTL:
                // Third_INTL needs a sub-type; a null one throws before any payment manager is
                // touched.
                if (third_intl == null) {
                    throw new IllegalArgumentException("国际三方支付必须指定三方支付类型");
                }
                switch (third_intl) {
                    case WeChat:
                        WechatPayManager.getInstance().pay(activity, SdkSession.getInstance().getPlayerBean().getPlayer_id(), productId, productName, price, cpOrderId, serverId, roleId, loginType, payCallback);
                        break;
                    case AliPay:
                        AliPayManager.getInstance().startPay(activity, SdkSession.getInstance().getPlayerBean().getPlayer_id(), productId, productName, price, cpOrderId, serverId, roleId, loginType, payCallback);
                        break;
                    case PayPal:
                        PayPalManager.getInstance().pay(activity, SdkSession.getInstance().getPlayerBean().getPlayer_id(), productId, productName, price, cpOrderId, serverId, roleId, loginType, payCallback);
                        break;
                    // Reached for any Third_Intl value other than the three handled above, and
                    // also throws.
                    default:
                        throw new IllegalArgumentException("未初始化支付渠道");
                }
                break;
            // The billing manager takes no productName, unlike the three managers above.
            case Google:
                PayManager.getInstance().pay(activity, SdkSession.getInstance().getPlayerBean().getPlayer_id(),
                        productId, price, cpOrderId, serverId, roleId, loginType, payCallback);
                break;
            // Any PayKind value not listed above is silently ignored.
            default:
                break;
        }
    }

    /**
     * 记录广告事件
     */
    public void recordAdEvent(String apiName, HashMap<String, Object> params) {
        // Each record method guards on the tracker, so events sent before ad statistics is
        // initialised are logged and dropped instead of failing; nothing is queued for later.
        if (AdStatistics.getInstance().getTracker() == null) {
            Logger.logError("CorePlatform---ad sdk init fail, please go to init first");
            return;
        }
        Logger.logDebug("CorePlatform---ad event all : name = " + apiName);
        AdStatistics.getInstance().getTracker().trackCustomEvent(apiName, params);

    }
    /**
     * Same guard and logging as recordAdEvent, but routed to the tracker's AppsFlyer-specific
     * call; the Facebook and Firebase variants below differ only in the tracker method and the log
     * text.
     */
    public void recordAppsflyerEvent(String apiName, HashMap<String, Object> params) {
        if (AdStatistics.getInstance().getTracker() == null) {
            Logger.logError("CorePlatform---ad sdk init failed on appsflyer, please go to init first");
            return;
        }
        Logger.logDebug("CorePlatform---ad event appsflyer : name = " + apiName);
        AdStatistics.getInstance().getTracker().trackAppsFlyerEvent(apiName, params);

    }
    public void recordFacebookEvent(String apiName, HashMap<String, Object> params) {

        if (AdStatistics.getInstance().getTracker() == null) {
            Logger.logError("CorePlatform---ad sdk init fail on facebook,please go to init first");
            return;
        }
        Logger.logDebug("CorePlatform---ad event facebook : name = " + apiName);
        AdStatistics.getInstance().getTracker().trackFacebookEvent(apiName, params);
    }
    public void recordFirebaseEvent(String apiName, HashMap<String, Object> params) {
        if (AdStatistics.getInstance().getTracker() == null) {
            Logger.logError("CorePlatform---ad sdk init fail on firebase,please go to init first");
            return;
        }
        Logger.logDebug("CorePlatform---ad event firebase : name = " + apiName);
        AdStatistics.getInstance().getTracker().trackFirebaseEvent(apiName, params);
    }

    public boolean isShowVip() {
        return showVip;
    }

    public void setShowVip(boolean showVip) {
        this.showVip = showVip;
    }
    /**
     * After this, isSessionReady returns false, while callbacks, payKind, channel and the UI flags
     * keep their values for the next login.
     */
    public void clearSession(){
        commonLoginBean = null;
        playerBean = null;
        roleInfoBean = null;
    }

    /**
     * roleInfoBean is not required. When this returns true, getPlayerBean() is non-null, which
     * pay and the UserInfoBean player getters need.
     */
    public boolean isSessionReady() {
        return commonLoginBean != null && playerBean != null;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return this.position;
    }

    /**
     * Set at construction like the other defaults even though it is declared here; setPosition
     * accepts any string without checking it.
     */
    private String position = "center_right";


    public void setPayKind(PayKind payKind) {
        this.payKind = payKind;
    }
}
