/*
 * Implements EASdkApi by checking preconditions and then handing work to the shared SdkSession
 * singleton, PayManager, background tasks and share managers. The user-triggered calls (init,
 * login, logout, pay, role submission, personal center, deletion) first drop calls that
 * ClickThrottle reports as too fast. All of them except init and login then show a not-logged-in
 * toast and return when SdkSession has no ready session. initEASdk records pay kind, channel and
 * base URL, fetches the advertising ID on a worker thread, and then starts PayManager and
 * GetSdkConfigTask on the main thread. Session state lives in SdkSession, which sdkLogout and
 * onDestroy clear.
 */
package com.tortatix.easdk_lib.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tortatix.ad_statistics.WMAD;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.common.SocialShareManager;
import com.tortatix.easdk_base.net.SdkUrls;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.util.ClickThrottle;
import com.tortatix.easdk_base.util.DeviceInfo;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.PreconditionCheck;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.UserInfoBean;
import com.tortatix.easdk_lib.manager.UpdateManager;
import com.tortatix.easdk_lib.manager.WeChatShareManager;
import com.tortatix.easdk_lib.task.GetDeviceStateTask;
import com.tortatix.easdk_lib.task.DeleteAccountTask;
import com.tortatix.easdk_lib.task.GetSdkConfigTask;
import com.tortatix.easdk_lib.task.SetInfoTask;
import com.tortatix.easdk_lib.ui.ActivityFunctionTab;
import com.tortatix.easdk_pay.billing.PayManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 接口实现.
 */

public class EASdkImpl implements EASdkApi {

    /**
     * 接口：初始化SDK.
     */
    @Override
    public void initEASdk(final Context context, PayKind payKind, final IEASdkAPICallback.ISdkInitCallback initCallback) {
        // A throttled call returns with nothing done, so initCallback is never invoked for it.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        // The pay kind stored here is what submitGameInfo later compares with PayKind.Google.
        SdkSession.getInstance().setPayKind(payKind);

        Logger.logWarn(AppInfo.getAppSummary(context));
        Logger.logDebug(AppInfo.getDeviceSummary(context));


        AppInfo.saveAppsFlyerUid(context, AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        // Copies the saved preference into the static SdkUrls.baseUrl before the config task is
        // started below.
        SdkUrls.baseUrl = Prefs.getString(context, "base_url");
        AppInfo.savePayChannel(context, SdkSession.getInstance().getPayChannel(context));

        // 获取广告ID后，无论成功与否都通知广告统计并在主线程继续初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks on I/O and must not be called on the main
                    // thread, which is why it runs on this worker thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    AppInfo.saveAdvertisingId(context, adInfo.getId());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Null check because WMAD may have no listener registered.
                    if(WMAD.getInstance().getAdIdListener()!=null) {
                        WMAD.getInstance().getAdIdListener().onAdIdReady();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread's looper, so any Context, not only an
                            // Activity, gets PayManager and the config task started.
                            PayManager.getInstance().init(context);
                            // initCallback is handed to GetSdkConfigTask, so the init outcome is
                            // reported from that task and never from this method.
                            new GetSdkConfigTask(context, initCallback).execute();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 接口：打开用户登录/注册的界面.
     */
    @Override
    public void sdkLogin(final Context context, final IEASdkAPICallback.ISdkLoginCallback loginCallback, final IEASdkAPICallback.ISdkLogoutCallback logoutCallback) {
        // The callbacks are stored before the update check, so they are already in SdkSession even
        // if an update prompt stops the flow here.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        SdkSession.getInstance().setLoginCallback(loginCallback);
        SdkSession.getInstance().setLogoutCallback(logoutCallback);

        // When checkForUpdate returns true the login flow stops; onActivityResult and
        // onRequestPermissionResult forward later results to UpdateManager.
        if (UpdateManager.checkForUpdate(context)) {
            return;
        }

        // GetDeviceStateTask is the next step of login; it gets only the context, and the stored
        // callbacks stay in SdkSession.
        new GetDeviceStateTask(context).execute();
    }

    /**
     * 接口：注销.
     */
    @Override
    public void sdkLogout(final Context context) {
        if (ClickThrottle.isFastClick()) {
            return;
        }

        // A throttle rejection or a missing session returns before the logout callback, so
        // onLogoutSuccess fires only when a ready session existed.
        if (!SdkSession.getInstance().isSessionReady()) {
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        // Checked before clearSession runs.
        if (SdkSession.getInstance().isOptionEnabled()) {
            FloatWindow.getInstance().hideFloatWindow();
        }

        SdkSession.getInstance().clearSession();

        // The logout callback is optional; with none stored, logout finishes without notifying the
        // caller.
        if (SdkSession.getInstance().getLogoutCallback() != null) {
            SdkSession.getInstance().getLogoutCallback().onLogoutSuccess();
        }
    }

    /**
     * 接口：发起支付.
     */
    @Override
    public void sdkPay(Context context, PayKind.Third_Intl thirdIntl, String productId, String productName, double price, String cpOrderId, String serverId, String roleId, String extras, IEASdkAPICallback.ISdkPayCallback payCallback) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!SdkSession.getInstance().isSessionReady()) {
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_logged_in"));
            return;
        }
        // A throttled or logged-out call never reaches SdkSession.pay, so payCallback is not
        // called in those cases.
        SdkSession.getInstance().pay(context, thirdIntl, productId, productName, price, cpOrderId, serverId, roleId, extras, payCallback);
    }

    /**
     * 接口：提交角色信息.
     */
    @Override
    public void submitGameInfo(Context context, String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!SdkSession.getInstance().isSessionReady()) {
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        // Only Google billing gets role info. It pairs the session's player ID with the game's
        // roleId and serverId.
        if (SdkSession.getInstance().getPayKind() == PayKind.Google) {
            PayManager.getInstance().updateRoleInfo(context, SdkSession.getInstance().getPlayerBean().getPlayer_id(), roleId, serverId);
        }

        // SetInfoTask runs for every pay kind, after the Google-only billing update.
        new SetInfoTask(context, serverId, serverName, roleId, roleName, roleLevel, vipLevel).execute();
    }

    @Override
    public void startPersonHome(Context context) {
        if (ClickThrottle.isFastClick()) {
            return;
        }

        if (!SdkSession.getInstance().isSessionReady()) {
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        // The personal center opens only after role info has been submitted; otherwise the only
        // sign is a debug log.
        if (SdkSession.getInstance().getRoleInfoBean() == null) {
            Logger.logDebug("未提交角色信息");
            return;
        }

        context.startActivity(new Intent(context, ActivityFunctionTab.class));
    }

    @Override
    public UserInfoBean getUserInfo() {
        // Null whenever the session is not ready, matching getLoginStatus.
        if (!SdkSession.getInstance().isSessionReady()) {
            return null;
        }
        return UserInfoBean.getInstance();
    }

    @Override
    public boolean getLoginStatus() {
        return SdkSession.getInstance().isSessionReady();
    }


    /**
     * Deletion goes through DeleteAccountTask. deleteCallback is not called when the call is throttled
     * or the user is not logged in.
     */
    @Override
    public void deleteAccount(Context context, IEASdkAPICallback.ISdkDeleteAccountCallback deleteCallback) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!SdkSession.getInstance().isSessionReady()) {
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_logged_in"));
            return;
        }
        new DeleteAccountTask(context, deleteCallback).execute();
    }


    @Override
    public void onDestroy(Context context) {
        // Stores epoch milliseconds as a decimal string, for example a clock value of 12345
        // becomes "12345".
        AppInfo.saveLastExitTime(context, System.currentTimeMillis() + "");
        // Unlike sdkLogout, there is no throttle or session check here and the logout callback is
        // not called.
        SdkSession.getInstance().clearSession();
        if (SdkSession.getInstance().isOptionEnabled()) {
            FloatWindow.getInstance().hideFloatWindow();
        }

    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Every result is offered to both the share manager and UpdateManager.
        SocialShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        UpdateManager.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void setCustomerServiceVisibility(boolean visible) {
        // Only stores the flag in SdkSession; no view is changed here.
        SdkSession.getInstance().setCustomerServiceVisible(visible);
    }

    @Override
    public String getSdkVersion() {
        // Returned as a literal rather than read from AppInfo or any stored value.
        return "5.5.3";
    }

    @Override
    public void getPurchaseProducts(Context context, String sku, final IEASdkAPICallback.ISdkGetPurchaseProductCallback queryProductCallback) {
        // Wraps the single SKU in a one-element list so both overloads reach the same PayManager
        // call; a null sku becomes a list holding null.
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        PayManager.getInstance().queryPurchaseProducts(context, skus, queryProductCallback);
    }

    @Override
    public void getPurchaseProducts(Context context, List<String> skuList, final IEASdkAPICallback.ISdkGetPurchaseProductCallback queryProductCallback) {
        PayManager.getInstance().queryPurchaseProducts(context, skuList, queryProductCallback);
    }

    @Override
    public void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Only UpdateManager receives permission results.
        UpdateManager.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }


    @Override
    public void shareWeChatMessage(final Context context, String message, int scene, final IEASdkAPICallback.ISdkWeChatShareCallback shareCallback) {
        // A missing WeChat app is reported through onNotInstallWeChat, but a missing WeChat SDK
        // class returns with no callback at all.
        if (!DeviceInfo.isAppInstalled(context, "com.tencent.mm")) {
            if (shareCallback != null) {
                shareCallback.onNotInstallWeChat();
            }
            return;
        }
        if (!PreconditionCheck.checkClassExists("com.tencent.mm.opensdk.openapi.IWXAPI")) {
            return;
        }
        // The inner callback forwards WeChatShareManager's status to the caller's callback and
        // drops it when shareCallback is null.
        WeChatShareManager.getInstance().wxShareText(context, message, scene, new WeChatShareManager.IWeChatShareCallback() {
            @Override
            public void onShareResult(int status) {
                if (shareCallback != null) {
                    shareCallback.onShareResult(status);
                }
            }
        });
    }

    @Override
    public void shareWeChatImage(Context context, Bitmap bitmap, int scene, final IEASdkAPICallback.ISdkWeChatShareCallback shareCallback) {
        // Same two checks as shareWeChatMessage, in the same order and with the same callback
        // behavior.
        if (!DeviceInfo.isAppInstalled(context, "com.tencent.mm")) {
            if (shareCallback != null) {
                shareCallback.onNotInstallWeChat();
            }
            return;
        }
        if (!PreconditionCheck.checkClassExists("com.tencent.mm.opensdk.openapi.IWXAPI")) {
            return;
        }

        WeChatShareManager.getInstance().wxShareImage(context, bitmap, scene, new WeChatShareManager.IWeChatShareCallback() {
            @Override
            public void onShareResult(int status) {
                if (shareCallback != null) {
                    shareCallback.onShareResult(status);
                }
            }
        });
    }


    @Override
    public void shareFbLink(Context context, String quote, IEASdkAPICallback.ISdkFbShareCallback shareCallback) {
        // The Facebook and Line shares do no install, session or throttle checks here;
        // SocialShareManager receives the arguments as given.
        SocialShareManager.getInstance().shareFbLink(context, quote, shareCallback);
    }

    @Override
    public void shareFbImage(Context context, Bitmap bitmap, IEASdkAPICallback.ISdkFbShareCallback shareCallback) {
        SocialShareManager.getInstance().shareFbImage(context, bitmap, shareCallback);
    }

    @Override
    public void shareLineMessage(Context context, String message) {
        SocialShareManager.getInstance().shareLineMessage(context, message);
    }

    @Override
    public void shareLineImage(Context context, Bitmap bitmap) {
        SocialShareManager.getInstance().shareLineImage(context, bitmap);
    }

    @Override
    public void recordEvent(String eventName, HashMap<String, Object> eventValue) {
        // recordEvent goes through SdkSession.recordAdEvent, while each of the three
        // service-specific methods below calls its own SdkSession method.
        SdkSession.getInstance().recordAdEvent(eventName, eventValue);
    }

    @Override
    public void recordAppsflyerEvent(String eventName, HashMap<String, Object> eventValue) {
        SdkSession.getInstance().recordAppsflyerEvent(eventName,eventValue);
    }

    @Override
    public void recordFacebookEvent(String eventName, HashMap<String, Object> eventValue) {
        SdkSession.getInstance().recordFacebookEvent(eventName,eventValue);
    }

    @Override
    public void recordFirebaseEvent(String eventName, HashMap<String, Object> eventValue) {
        // Like the other record methods, no login or throttle check applies.
        SdkSession.getInstance().recordFirebaseEvent(eventName,eventValue);
    }


}
