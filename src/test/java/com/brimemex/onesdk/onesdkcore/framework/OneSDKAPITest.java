/*
 * Drives OneSDKAPI as the game does: init in setUp, then login, pay, logout, the back key and
 * lifecycle calls. Every game-facing callback goes to a Recorder that appends a short text to
 * events, and tests assert on that list or on the last entry. Results that arrive later are waited
 * for with await, which runs the main looper until a new entry appears. login hands the test the
 * account SDK's login callback so the test decides the account result.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import static com.tortatix.easdk_lib.EASdkPlatformTest.unthrottle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.SdkSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Standins;

/**
 * The OneSDK API as the game calls it, with the channel it creates by name, the account SDK and
 * the OneSDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneSDKAPITest {
    /**
     * Shared by every Recorder of a test; entries appear in callback order, which several
     * assertions depend on.
     */
    private final List<String> events = new ArrayList<>();
    private OneSDKAPI api;

    /**
     * Runs before each test, so each one starts from a freshly initialized API with an empty
     * events list.
     */
    @Before
    public void setUp() throws Exception {
        Standins.startAll();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneSDKManagerAPI.INSTANCE.initOneSDKAPI(activity);
        api = OneSDKManagerAPI.INSTANCE.getOneSDKAPI();
        Recorder recorder = new Recorder();
        // unthrottle is called right before each SDK request in these tests.
        unthrottle();
        // The same Recorder serves as init callback, but its init methods record nothing, so
        // events is still empty after setUp.
        api.onesdkInit(0, "YOUR_APP_KEY", recorder, recorder, recorder);
    }

    /**
     * Init is checked through the state it leaves behind rather than through callbacks.
     */
    @Test
    public void initSetsServerEnvironmentAndInitsAccountSdk() {
        assertEquals("https://region-na.example/sdkapi/user/login", DownloadParams.getLoginUrl());
        assertEquals("https://region-na.example/sdkapi/pay/create_order", DownloadParams.getPayUrl());
        // This 4 matches the 4_ prefix the login tests expect on user ids.
        assertEquals(4, SdkConfig.getInstance().getChannelId());
        assertEquals(OneSDKLocalConfig.LocaleMode.US, OneSDKLocalConfig.getLocaleMode());
        assertEquals(PayKind.Google, SdkSession.getInstance().getPayKind());
    }

    @Test
    public void loginGetsUserAndTokenFromOneSdkServer() throws Exception {
        login().onLoginSuccess("p1", "tok");
        String result = await();
        // The token must be 36 characters of hex digits and dashes.
        assertTrue(result, result.matches("loginSucceed 4_p1 [0-9a-f-]{36}"));
    }

    @Test
    public void loginFailures() throws Exception {
        // Three account results go to the same callback; the expected list keeps the account SDK's
        // failure and cancel as they arrive and ends with the server's refusal text.
        IEASdkAPICallback.ISdkLoginCallback accountLogin = login();
        accountLogin.onLoginFail();
        accountLogin.onLoginCancel();
        // The OneSDK server refuses a login without a channel user.
        accountLogin.onLoginSuccess("", "tok");
        await();
        assertEquals("[loginFailed onLoginFail, loginCancelled, loginFailed channelUid and channelToken are required]",
                events.toString());
    }

    /**
     * Pay needs a login bean and a player bean in the session before it starts.
     */
    @Test
    public void payCreatesOrderThenPaysThroughAccountSdk() throws Exception {
        SdkSession.getInstance().setCommonLoginBean(new CommonLoginBean());
        SdkSession.getInstance().setPlayerBean(new PlayerBean());
        unthrottle();
        api.onesdkPay(order(600), new Recorder());
        // The billing stand-in answers unpaid; the result carries the OneSDK server's order id.
        String result = await();
        // The message is the order id from order creation, OS followed by digits, so a failure
        // here still proves the order was made.
        assertTrue(result, result.matches("payFailed OS\\d+ payError"));
    }

    @Test
    public void payFailsWhenOrderIsRefused() throws Exception {
        // Price 0 is refused at order creation, so the account SDK is never reached.
        api.onesdkPay(order(0), new Recorder());
        assertEquals("payFailed create order failed orderNum, productId and a positive price are required", await());
    }

    /**
     * ext keeps gameExt but has no sdkExt.
     */
    @Test
    public void payFailsWhenExtNamesNoPayMethod() throws Exception {
        OneSDKOrderParams order = order(600);
        order.setExt("{\"gameExt\":\"{}\"}");
        api.onesdkPay(order, new Recorder());
        String result = String.valueOf(await());
        // Order creation still succeeds, giving an OS id, and the failure comes afterwards as
        // payError.
        assertTrue(result, result.matches("payFailed OS\\d+ payError"));
    }

    @Test
    public void logoutReachesGame() throws Exception {
        login();
        SdkSession.getInstance().setCommonLoginBean(new CommonLoginBean());
        SdkSession.getInstance().setPlayerBean(new PlayerBean());
        unthrottle();
        // No await: the logout result must be recorded before onesdkLogout returns.
        api.onesdkLogout();
        assertEquals("[logoutSucceed]", events.toString());
    }

    @Test
    public void backKeyShowsGameExitViewAfterRelease() throws Exception {
        login().onLoginSuccess("p1", "tok");
        await();
        events.clear();
        Recorder recorder = new Recorder();
        // The back key is consumed and answered with gameExitView; onRelease then reports
        // complete.
        assertTrue(api.onKeyDown(KeyEvent.KEYCODE_BACK, null, recorder));
        api.onRelease(recorder);
        // the exit view cancelled, the game goes on and the OneSDK server still answers
        login().onLoginSuccess("p1", "tok");
        await();
        // After release a second login still reaches the server and succeeds.
        assertTrue(events.toString(), events.toString().matches("\\[gameExitView, complete, loginSucceed 4_p1 \\S+]"));
    }

    /**
     * Starts the login and takes the account SDK's login callback out of its session, so that only
     * the test reports the account SDK's login result.
     */
    @Test
    public void lifecycleReachesAccountSdk() {
        // Same session setup as pay, so the lifecycle calls have a login to pass on.
        SdkSession.getInstance().setCommonLoginBean(new CommonLoginBean());
        SdkSession.getInstance().setPlayerBean(new PlayerBean());
        Recorder recorder = new Recorder();
        api.onActivityResult(1, Activity.RESULT_OK, null, recorder);
        api.onRestoreInstanceState(null, recorder);
        api.onDestroy(recorder);
        // Each of the three calls reports complete before it returns.
        assertEquals("[complete, complete, complete]", events.toString());
        // After onDestroy the session is no longer ready.
        assertFalse(SdkSession.getInstance().isSessionReady());
    }

    /**
     * Each call starts a new login, so a test may call it again after a result, as the back-key
     * test does.
     */
    private IEASdkAPICallback.ISdkLoginCallback login() throws Exception {
        unthrottle();
        api.onesdkLogin();
        IEASdkAPICallback.ISdkLoginCallback callback = SdkSession.getInstance().getLoginCallback();
        SdkSession.getInstance().setLoginCallback(null);
        return callback;
    }

    /**
     * A complete order whose ext names google as pay method; only the price varies, 600 being
     * accepted and 0 refused.
     */
    private static OneSDKOrderParams order(int price) {
        OneSDKOrderParams params = new OneSDKOrderParams();
        params.setOrderNum("r1_5");
        params.setPrice(price);
        params.setProductId("gem_60");
        params.setProductName("60 gems");
        params.setServerId(3);
        params.setRoleId("r1");
        params.setExt("{\"sdkExt\":\"google\",\"gameExt\":\"{}\"}");
        return params;
    }

    /**
     * Runs all tasks queued on the main looper, then sleeps 10 ms so work on other threads can
     * move on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until a result arrives, returning the last one. */
    private String await() {
        // Counts entries first, so it waits for one newer than any already recorded.
        int seen = events.size();
        long end = System.currentTimeMillis() + 10000;
        // Gives up after 10 seconds; it then returns the last older entry, or null when none
        // exists, and the caller's assertion fails.
        while (events.size() == seen && System.currentTimeMillis() < end) {
            idle();
        }
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /**
     * Init callbacks record nothing, and onPayUnkown drops its reason.
     */
    private final class Recorder implements IOneSDKAPICallback.IInitCallback, IOneSDKAPICallback.ILoginCallback,
            IOneSDKAPICallback.ILogoutCallback, IOneSDKAPICallback.IPayCallback, IOneSDKAPICallback.IExitCallback,
            IOneSDKAPICallback.ICompleteCallback {
        @Override
        public void onInitSucceed() {
        }

        @Override
        public void onInitFailed(String msg) {
        }

        @Override
        public void onLoginSucceed(String userId, String token) {
            events.add("loginSucceed " + userId + " " + token);
        }

        @Override
        public void onLoginCancelled() {
            events.add("loginCancelled");
        }

        @Override
        public void onLoginFailed(String msg) {
            events.add("loginFailed " + msg);
        }

        @Override
        public void onLogoutSucceed() {
            events.add("logoutSucceed");
        }

        @Override
        public void onLogoutFailed(String msg) {
            events.add("logoutFailed " + msg);
        }

        @Override
        public void onPaySucceed(String msg) {
            events.add("paySucceed " + msg);
        }

        @Override
        public void onPayFailed(String msg, String reason) {
            events.add("payFailed " + msg + " " + reason);
        }

        @Override
        public void onPayCancelled(String msg) {
            events.add("payCancelled " + msg);
        }

        @Override
        public void onPayUnkown(String msg, String reason) {
            events.add("payUnknown " + msg);
        }

        @Override
        public void onGameHasExitView() {
            events.add("gameExitView");
        }

        @Override
        public void onChannelHasExitView() {
            events.add("channelExitView");
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    }
}
