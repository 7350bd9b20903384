/*
 * Exercises EASdkPlatform's public calls (init, login, role submission, account deletion) against
 * the AccountServer and checks what they leave in AppInfo, SdkSession, the started activities and
 * the window manager. The server is started once for the class. Each test first gets the reset
 * from setUp and then goes through one of the init overloads. Callbacks arrive from other threads,
 * so await polls a condition while draining the main looper. guestInSession registers a device
 * guest through ApiRequests and places it in the session, bypassing the login screens.
 */
package com.tortatix.easdk_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_lib.ui.ActivityFunctionTab;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.easdk_lib.ui.FragmentUserAgreement;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountServer;

/**
 * The account SDK's jobs against the account server stand-in, called through EASdkPlatform as
 * OneSDKChannel calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class EASdkServerTest {

    /**
     * A process-wide singleton, so anything it holds carries over from test to test; setUp resets
     * the session and float window around it.
     */
    private final EASdkPlatform sdk = EASdkPlatform.getInstance();
    private Activity activity;

    @BeforeClass
    public static void server() {
        // Started in @BeforeClass, so every test in the class talks to the same server and sees
        // the data earlier tests left there.
        AccountServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // A new Activity for each test, so the started-intent checks see only launches made by the
        // current test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The session and float window are shared singletons; clearing them stops a login or role
        // from one test leaking into the next.
        SdkSession.getInstance().clearSession();
        FloatWindow.getInstance().hideFloatWindow();
        EASdkPlatformTest.unthrottle();
    }

    /**
     * Checks the condition before doing any work, so a condition that already holds returns at
     * once. Otherwise each pass fails once 30 seconds have gone by since entry, runs the queued
     * main-looper tasks where posted callbacks land, then sleeps 10 ms.
     */
    public static void await(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    /** Init, as OneSDKChannel.onInitImpl calls it for a Google package. */
    private void init() throws Exception {
        init(activity);
    }

    private void init(Context context) throws Exception {
        // Index 0 counts successes and index 1 counts failures. Waiting on their sum means a
        // failed init ends in the assertion below rather than a timeout.
        final int[] result = {0, 0};
        sdk.initEASdk(context, PayKind.Google, new IEASdkAPICallback.ISdkInitCallback() {
            public void onInitSuccess() {
                result[0]++;
            }

            public void onInitFail() {
                result[1]++;
            }
        });
        await("init", () -> result[0] + result[1] > 0);
        assertEquals("init succeeded", 1, result[0]);
        EASdkPlatformTest.unthrottle();
    }

    /** A guest account with one player on the server, logged in in the session. */
    private String guestInSession() {
        // Reads player 0 blindly, so the server's bind-device answer must hold at least one
        // player.
        CommonLoginBean guest = ApiRequests.bindDevice(activity).getResult();
        SdkSession.getInstance().setCommonLoginBean(guest);
        SdkSession.getInstance().setPlayerBean(guest.getPlayer_list().get(0));
        return guest.getPlayer_list().get(0).getPlayer_id();
    }

    @Test
    public void initStoresTheServerConfig() throws Exception {
        init();
        // Each of these values comes from the config the server returned during init, not from
        // local defaults.
        assertEquals("https://api.sdk.example/v5/upload_avatar", AppInfo.getUploadUrl(activity));
        assertEquals("https://api.sdk.example/customer_service.html", AppInfo.getCustomServiceUrl(activity));
        assertEquals("INTL-GP", AppInfo.getPlatform(activity));
        assertEquals(1, SdkSession.getInstance().getVersionData().getLowest_version_code());
        assertTrue(SdkSession.getInstance().isOptionEnabled());
        assertEquals("center_right", SdkSession.getInstance().getPosition());
        assertNotNull(AdStatistics.getInstance().getTracker());

        // Counting before and after makes events logged during init irrelevant; exactly one must
        // be added by recordAppsflyerEvent.
        int events = AppsFlyerLib.getInstance().events.size();
        sdk.recordAppsflyerEvent("CheckVer", new HashMap<String, Object>());
        assertEquals(events + 1, AppsFlyerLib.getInstance().events.size());
    }

    @Test
    public void initTakesTheApplicationContext() throws Exception {
        // Passes only if init reaches onInitSuccess when handed a non-Activity context.
        init(activity.getApplicationContext());
    }

    private Intent loginScreen() {
        sdk.sdkLogin(activity, null, null);
        // peek leaves the intent in place for the wait, and getNext then consumes it, so a second
        // call to loginScreen sees only the next launch.
        await("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, ActivityLogin.class), started.getComponent());
        return started;
    }

    @Test
    public void loginOpensTheAgreementFirstThenTheLoginScreen() throws Exception {
        init();
        // While the agreement flag is still set, login opens the agreement fragment first and
        // leaves the session with login state "none".
        assertEquals(FragmentUserAgreement.class, loginScreen().getSerializableExtra("fragmentClazz"));
        assertEquals("none", SdkSession.getInstance().getCommonLoginBean().getLogin_state());

        // With the agreement marked as shown, the same login call goes straight to
        // FragmentStartLogin.
        AppInfo.setAgreementShow(activity, false);
        EASdkPlatformTest.unthrottle();
        assertEquals(FragmentStartLogin.class, loginScreen().getSerializableExtra("fragmentClazz"));
    }

    @Test
    public void submittedRoleShowsTheFloatWindowWhichOpensThePersonCenter() throws Exception {
        init();
        guestInSession();

        sdk.submitGameInfo(activity, "zone-1", "Zone One", "role-7", "Hero", "12", "3");
        await("the role", () -> SdkSession.getInstance().getRoleInfoBean() != null);
        assertEquals("zone-1", SdkSession.getInstance().getRoleInfoBean().getGame_server_id());
        assertEquals("role-7", SdkSession.getInstance().getRoleInfoBean().getGame_role_id());

        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager is taken as the float ball that the role
        // submission showed.
        View ball = views.get(views.size() - 1);
        EASdkPlatformTest.unthrottle();
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point and time form a tap rather than a drag, which opens
        // ActivityFunctionTab.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        assertEquals(new ComponentName(activity, ActivityFunctionTab.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
        // onDestroy must remove the ball from the window, leaving it with no parent.
        sdk.onDestroy(activity);
        assertNull(ball.getParent());
    }

    @Test
    public void roleOfAnUnknownPlayerIsNotKept() throws Exception {
        init();
        guestInSession();
        // Swaps in a player id the server does not know, while the login bean stays the real
        // guest.
        SdkSession.getInstance().setPlayerBean(new Gson().fromJson("{\"player_id\":\"no-such-player\"}", PlayerBean.class));

        sdk.submitGameInfo(activity, "zone-1", "Zone One", "role-7", "Hero", "12", "3");
        // The server's refusal shows up only as this toast, and the role must stay unset.
        await("the server's answer", () -> "The player does not exist.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SdkSession.getInstance().getRoleInfoBean());
    }

    @Test
    public void deleteAccountReportsSuccessThenFailureForTheSamePlayer() throws Exception {
        init();
        guestInSession();
        // ok counts successes; fail holds "code message" from the last failure.
        final int[] ok = {0};
        final String[] fail = {null};
        IEASdkAPICallback.ISdkDeleteAccountCallback callback = new IEASdkAPICallback.ISdkDeleteAccountCallback() {
            public void onSuccess() {
                ok[0]++;
            }

            public void onFail(int code, String errorInfo) {
                fail[0] = code + " " + errorInfo;
            }
        };

        sdk.deleteAccount(activity, callback);
        await("the deletion", () -> ok[0] > 0);
        EASdkPlatformTest.unthrottle();
        // Same callback, same player: once the first call has deleted the player, the server
        // answers code 2001.
        sdk.deleteAccount(activity, callback);
        await("the second deletion", () -> fail[0] != null);
        assertEquals(1, ok[0]);
        assertEquals("2001 The player does not exist.", fail[0]);
    }
}
