/*
 * Calls EASdkPlatform the way a game would and checks the jobs that need no server: login state,
 * logout, pay routing, the person centre, the update dialog, permission results, sharing, the push
 * token and destroy. setUp clears the SdkSession singleton's session, version data, pay kind and
 * option flag and resets the click throttle, so every test starts logged out. logIn fills the
 * session from JSON beans, which is enough for getLoginStatus to report a login. Started
 * activities are read from the Robolectric activity shadow's queue of started intents.
 */
package com.tortatix.easdk_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.brimemex.yttljgjb.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.bean.RoleInfoBean;
import com.tortatix.easdk_base.bean.VersionDataBean;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.util.ClickThrottle;
import com.tortatix.easdk_lib.push.EASdkFirebaseMessagingService;
import com.tortatix.easdk_lib.ui.ActivityFunctionTab;
import com.tortatix.easdk_pay.tw_official_pay.ActivityPayWeb;
import com.tortatix.easdk_pay.wechat.WeChatPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The account SDK's jobs that need no server, called through EASdkPlatform as OneSDKChannel
 * calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class EASdkPlatformTest {

    /**
     * The platform is a shared singleton; the state the tests depend on lives in SdkSession, which
     * setUp clears.
     */
    private final EASdkPlatform sdk = EASdkPlatform.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSession session = SdkSession.getInstance();
        session.clearSession();
        session.setVersionData(null);
        session.setPayKind(null);
        session.setOptionEnabled(false);
        unthrottle();
    }

    /** Each test acts like a person tapping slowly: the 500 ms throttle is not what is tested. */
    public static void unthrottle() throws Exception {
        // Setting the private static lastClickTime to 0 makes the next call look far from the last
        // one, so a test that makes several throttled calls runs this between them.
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    static void logIn() {
        Gson gson = new Gson();
        // The login_type "ge" comes back later as the loginType extra of the TW pay page.
        SdkSession.getInstance().setCommonLoginBean(gson.fromJson("{\"login_id\":\"L1\",\"login_type\":\"ge\"}", CommonLoginBean.class));
        SdkSession.getInstance().setPlayerBean(gson.fromJson("{\"player_id\":\"P1\",\"username\":\"Ann\"}", PlayerBean.class));
    }

    private static String latestToast() {
        // The toast is posted to the main looper, so the looper is idled before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheGame() {
        logIn();
        final int[] loggedOut = {0};
        SdkSession.getInstance().setLogoutCallback(() -> loggedOut[0]++);
        assertTrue(sdk.getLoginStatus());
        assertEquals("P1", sdk.getUserInfo().getCurrentPlayerId());

        sdk.sdkLogout(activity);

        // Logout runs the game's logout callback exactly once.
        assertEquals(1, loggedOut[0]);
        assertFalse(sdk.getLoginStatus());
        // After logout getUserInfo returns null, so the player is cleared along with the login.
        assertNull(sdk.getUserInfo());
    }

    @Test
    public void callsThatNeedALoginOnlyToastWithoutOne() throws Exception {
        final int[] called = {0};
        SdkSession.getInstance().setLogoutCallback(() -> called[0]++);
        SdkSession.getInstance().setPayKind(PayKind.Third_TW);

        sdk.sdkLogout(activity);
        // Without a login, logout only shows this toast; pay and the person centre below also
        // neither call back nor start an activity.
        assertEquals("Please log in first", latestToast());
        unthrottle();
        sdk.sdkPay(activity, null, "gem1", "Gems", 0.99, "order-1", "s1", "r1", "ext", null);
        unthrottle();
        sdk.startPersonHome(activity);

        assertEquals(0, called[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void twPayOpensTheWebPayPage() {
        logIn();
        SdkSession.getInstance().setPayKind(PayKind.Third_TW);

        sdk.sdkPay(activity, null, "gem1", "Gems", 0.99, "order-1", "s1", "r1", "ext", null);

        // Third_TW opens ActivityPayWeb with the player from the session, the order fields from
        // the call, the string "ext" as goodsType and the login bean's type.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, ActivityPayWeb.class), started.getComponent());
        assertEquals("P1", started.getStringExtra("playerId"));
        assertEquals("gem1", started.getStringExtra("productId"));
        assertEquals("order-1", started.getStringExtra("orderNum"));
        assertEquals("s1", started.getStringExtra("serverId"));
        assertEquals("r1", started.getStringExtra("roleId"));
        assertEquals("ext", started.getStringExtra("goodsType"));
        assertEquals("ge", started.getStringExtra("loginType"));
    }

    @Test
    public void intlPayGoesToTheChosenMethod() {
        logIn();
        SdkSession.getInstance().setPayKind(PayKind.Third_INTL);

        // With Third_INTL the second argument picks the payment page; WeChat opens
        // WeChatPayActivity with snake-case extras.
        sdk.sdkPay(activity, PayKind.Third_Intl.WeChat, "gem1", "Gems", 0.99, "order-1", "s1", "r1", "ext", null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, WeChatPayActivity.class), started.getComponent());
        assertEquals("P1", started.getStringExtra("player_id"));
        assertEquals("order-1", started.getStringExtra("game_order_id"));
    }

    @Test
    public void payWithoutAKindOrThirdPartyTypeStartsNothing() throws Exception {
        logIn();
        // With no pay kind set, pay starts nothing and throws nothing.
        sdk.sdkPay(activity, null, "gem1", "Gems", 0.99, "order-1", "s1", "r1", "ext", null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        unthrottle();
        SdkSession.getInstance().setPayKind(PayKind.Third_INTL);
        // The implementation's exception reaches the caller unchanged through the proxy.
        assertThrows(IllegalArgumentException.class,
                () -> sdk.sdkPay(activity, null, "gem1", "Gems", 0.99, "order-1", "s1", "r1", "ext", null));
    }

    @Test
    public void personCenterNeedsSubmittedRoleInfo() throws Exception {
        logIn();
        // Logged in but with no RoleInfoBean, nothing starts; even an empty RoleInfoBean is enough
        // to open the tab activity.
        sdk.startPersonHome(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        unthrottle();
        SdkSession.getInstance().setRoleInfoBean(new RoleInfoBean());
        sdk.startPersonHome(activity);
        assertEquals(new ComponentName(activity, ActivityFunctionTab.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void loginBelowTheLowestVersionShowsOnlyTheUpdateDialog() {
        SdkSession.getInstance().setVersionData(new Gson().fromJson(
                "{\"message\":\"Please update\",\"update_url\":\"https://api.sdk.example/app.apk\",\"lowest_version_code\":99}",
                VersionDataBean.class));
        final int[] failed = {0};
        IEASdkAPICallback.ISdkLoginCallback login = new IEASdkAPICallback.ISdkLoginCallback() {
            public void onLoginSuccess(String playerId, String token) {
            }

            public void onLoginFail() {
                failed[0]++;
            }

            public void onLoginCancel() {
            }
        };

        sdk.sdkLogin(activity, login, null);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The dialog stands in for login: the callback is kept in SdkSession, no activity starts
        // and onLoginFail is not called.
        assertSame(login, SdkSession.getInstance().getLoginCallback());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, failed[0]);

        // A Google package updates through the Play Store.
        SdkSession.getInstance().setPayKind(PayKind.Google);
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void deniedInstallPermissionOpensItsSettings() {
        // Only request code 10006 with a denied result opens the unknown-sources settings for this
        // package; code 1 starts nothing.
        sdk.onRequestPermissionResult(activity, 10006, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());

        sdk.onRequestPermissionResult(activity, 1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wechatShareGoesToWechatAndItsAnswerToTheGame() {
        // results[0] counts not-installed calls, and results[1] holds the last share status, -1
        // until one arrives.
        final int[] results = {0, -1};
        IEASdkAPICallback.ISdkWeChatShareCallback callback = new IEASdkAPICallback.ISdkWeChatShareCallback() {
            public void onShareResult(int status) {
                results[1] = status;
            }

            public void onNotInstallWeChat() {
                results[0]++;
            }
        };
        // With no WeChat package installed, onNotInstallWeChat fires and nothing starts.
        sdk.shareWeChatMessage(activity, "hi", 1, callback);
        assertEquals(1, results[0]);

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Once com.tencent.mm is installed, the share starts an intent to that package with scene
        // 1 in its request extra.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        sdk.shareWeChatMessage(activity, "hi", 1, callback);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals(1, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // Starting WXEntryActivity with command type 2 and error code 0 delivers status 0 to the
        // share callback, while the not-installed count stays at 1.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0)).setup();
        assertEquals(0, results[1]);
        assertEquals(1, results[0]);
    }

    @Test
    public void lineShareHandsTheTextToLine() throws Exception {
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Share");
        // Registers a Line activity that accepts text/plain ACTION_SEND, so the share intent
        // resolves to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(line);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(line, send);

        sdk.shareLineMessage(activity, "come play");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("jp.naver.line.android", started.getPackage());
        assertEquals("come play", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookShareWithoutFacebookStartsNothing() {
        // No Facebook app is installed in the shadow package manager, so neither share starts an
        // activity, and null callbacks are accepted.
        sdk.shareFbImage(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
        sdk.shareFbLink(activity, "come play", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newPushTokenIsKeptForSetInfoAndAppsFlyer() {
        // onNewToken saves the token in AppInfo and passes it to AppsFlyer as the uninstall token.
        EASdkFirebaseMessagingService service = Robolectric.setupService(EASdkFirebaseMessagingService.class);
        service.onNewToken("push-token-1");
        assertEquals("push-token-1", AppInfo.getPushToken(activity));
        assertEquals("push-token-1", AppsFlyerLib.getInstance().uninstallToken);
    }

    @Test
    public void destroySavesTheExitTimeAndEndsTheSession() {
        logIn();
        // The saved finish time is a millisecond count, so it must be no earlier than this reading
        // taken before onDestroy.
        long before = System.currentTimeMillis();
        sdk.onDestroy(activity);
        assertFalse(sdk.getLoginStatus());
        assertTrue(Long.parseLong(AppInfo.getFinishTime(activity)) >= before);
    }
}
