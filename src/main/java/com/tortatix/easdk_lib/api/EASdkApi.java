/*
 * Declares the SDK surface a game calls: initialization, login and logout, payment, role
 * submission, account deletion, product queries, sharing to WeChat, Facebook and Line, and event
 * recording. Callers pass an Android Context and, where a result comes back asynchronously, a
 * callback type from IEASdkAPICallback. The methods marked as lifecycle methods take the host's
 * own lifecycle arguments, so they are forwarded from the host's matching callbacks. EASdkImpl
 * implements this interface.
 */
package com.tortatix.easdk_lib.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.UserInfoBean;

import java.util.HashMap;
import java.util.List;

/**
 * SDK的接口类.
 */
public interface  EASdkApi {

    /**
     * 初始化SDK.
     */
    void initEASdk(final Context context, PayKind payKind, IEASdkAPICallback.ISdkInitCallback initCallback);

    /**
     * 打开用户登录/注册的界面.
     */
    void sdkLogin(final Context context, final IEASdkAPICallback.ISdkLoginCallback loginCallback, final IEASdkAPICallback.ISdkLogoutCallback logoutCallback);

    /**
     * 注销.
     */
    void sdkLogout(final Context context);

    /**
     * 发起支付.
     */
    void sdkPay(final Context context, PayKind.Third_Intl thirdIntl, String productId, String productName, double price, String cpOrderId, String serverId, String roleId, String extras, IEASdkAPICallback.ISdkPayCallback payCallback);

    /**
     * 提交游戏角色信息.
     */
    void submitGameInfo(Context context, String serverId, String serverName, String roleId, String roleName, String roleLevel,String vipInfo);

    /**
     * 进入个人中心
     */
    void startPersonHome(Context context);

    /**
     * 获取用户信息，未登录时返回null
     */
    UserInfoBean getUserInfo();

    /**
     * 获取sdk登录状态
     */
    boolean getLoginStatus();

    /**
     * 删除账号
     */
    void deleteAccount(Context context, IEASdkAPICallback.ISdkDeleteAccountCallback deleteCallback);

    /**
     * 生命周期方法.
     */
    void onDestroy(Context context);

    /**
     * 生命周期方法.
     */
    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    /**
     * 设置客服按钮是否可见.
     */
    void setCustomerServiceVisibility(boolean visible);

    /**
     * 获取SDK版本号.
     */
    String getSdkVersion();

    /**
     * 查询商品信息.
     */
    void getPurchaseProducts(Context context, String productId, IEASdkAPICallback.ISdkGetPurchaseProductCallback queryProductCallback);

    /**
     * 查询商品信息.
     */
    void getPurchaseProducts(Context context, List<String> productIdList, IEASdkAPICallback.ISdkGetPurchaseProductCallback queryProductCallback);

    /**
     * 生命周期方法.
     */
    void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults);


    /**
     * 分享文本到微信
     */
    void shareWeChatMessage(Context context, String content, int scene,IEASdkAPICallback.ISdkWeChatShareCallback iShareCallback);

    /**
     * 分享图片到微信
     */
    void shareWeChatImage(Context context,Bitmap bitmap, int scene,IEASdkAPICallback.ISdkWeChatShareCallback iShareCallback);


    /**
     * Facebook link share with quote as the accompanying text; iShareCallback is the Facebook
     * share callback type handed to the share handler.
     */
    void shareFbLink(Context context,String quote,IEASdkAPICallback.ISdkFbShareCallback iShareCallback);

    /**
     * Facebook share of an in-memory Bitmap, using the same callback type as shareFbLink.
     */
    void shareFbImage(Context context, Bitmap bitmap, IEASdkAPICallback.ISdkFbShareCallback iShareCallback);

    /**
     * Line text share; unlike the WeChat and Facebook methods it takes no callback, so the caller
     * gets no result back.
     */
    void shareLineMessage(Context context, String text);

    /**
     * Line image share from a Bitmap, likewise without a callback.
     */
    void shareLineImage(Context context, Bitmap bitmap);


    /**
     * 记录广告事件
     */
    void recordEvent(String eventName,HashMap<String,Object> eventValue);




    /**
     * Sends the event to AppsFlyer alone, whereas recordEvent goes through the general ad-event
     * path; eventValue maps parameter names to values.
     */
    void recordAppsflyerEvent(String eventName,HashMap<String,Object> eventValue);


    /**
     * Facebook-only counterpart of recordAppsflyerEvent, taking the same name and parameter map.
     */
    void recordFacebookEvent(String eventName,HashMap<String,Object> eventValue);


    /**
     * Firebase-only counterpart of recordAppsflyerEvent, taking the same name and parameter map.
     */
    void recordFirebaseEvent(String eventName,HashMap<String,Object> eventValue);




}
