/*
 * Runs the international third-party pay paths in Robolectric and checks what the game hears and
 * what the SDK sent to AccountServer. Each test logs a guest in through GooglePayTest's helpers
 * and lets EASdkPlatform.sdkPay start a pay screen. It then builds that screen from the recorded
 * intent and checks the Recorder result, toasts and the logged requests. setUp must run before any
 * pay call, because sdkPay reads the login, player and pay kind from the SdkSession singleton.
 * tearDown clears that session and turns logging off so later test classes start clean.
 */
package com.tortatix.easdk_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.brimemex.yttljgjb.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.EASdkPlatformTest;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_pay.alipay.AliPayActivity;
import com.tortatix.easdk_pay.billing.GooglePayTest;
import com.tortatix.easdk_pay.tw_official_pay.ActivityPayWeb;
import com.tortatix.easdk_pay.wechat.WeChatPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.tortatix.easdk_pay.billing.GooglePayTest.await;
import static com.tortatix.easdk_pay.billing.GooglePayTest.requests;

/**
 * Alipay, WeChat Pay and PayPal as the game starts them through EASdkPlatform.sdkPay, against the
 * account server stand-in; and the TW web pay page. No payment here is ever made.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyPayTest {
    /**
     * The host activity the SDK is called from; the pay screens it starts are read off its shadow.
     */
    private Activity activity;
    /**
     * A new test object is made for each test method, so result starts null in every test.
     */
    private final GooglePayTest.Recorder callback = new GooglePayTest.Recorder();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first player of the bound guest becomes the session player, and the session's pay
        // kind is Third_INTL in every test here.
        CommonLoginBean login = GooglePayTest.guestOnServer(activity);
        SdkSession.getInstance().setCommonLoginBean(login);
        SdkSession.getInstance().setPlayerBean(login.getPlayer_list().get(0));
        SdkSession.getInstance().setPayKind(PayKind.Third_INTL);
        EASdkPlatformTest.unthrottle();
    }

    @After
    public void tearDown() {
        // The session is a singleton, so without this the login would carry over into the next
        // test class.
        SdkSession.getInstance().clearSession();
        Logger.setEnabled(false);
    }

    /** Starts the pay screen the SDK asked for, as Android would. */
    private Activity payScreen(PayKind.Third_Intl kind, Class<? extends Activity> expected) {
        // Every screen gets the same order values; only the kind argument differs between tests.
        EASdkPlatform.getInstance().sdkPay(activity, kind, "gem1", "Gems", 6.0, "order-1", "s1", "r1", "", callback);
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees a
        // screen only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // Building with the started intent gives the screen the same extras sdkPay packed for it.
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** The order is made on the server, then Alipay answers unpaid. */
    @Test
    public void alipayOrderEndsUnpaid() throws Exception {
        Activity pay = payScreen(PayKind.Third_Intl.AliPay, AliPayActivity.class);
        // The order is made off the main thread, so await keeps idling the main looper until the
        // result is posted.
        await(() -> callback.result != null);

        assertEquals("fail", callback.result);
        // requests needs the path to end right before the newline, so only init calls are counted
        // here.
        List<String> orders = requests("/v5/order/pwrd/apw/init");
        assertEquals(1, orders.size());
        assertTrue(orders.get(0).contains("pay_type=aliPay"));
        // No confirm call is made because Alipay never reported a payment.
        assertEquals(0, requests("/v5/order/pwrd/apw/confirm").size());
        assertTrue(pay.isFinishing());
    }

    /** Without WeChat no order is made, and the player is told. */
    @Test
    public void wechatNotInstalledIsToldSo() throws Exception {
        Activity pay = payScreen(PayKind.Third_Intl.WeChat, WeChatPayActivity.class);

        // There is no await here, so the missing-package check and the fail report must both
        // happen while the screen is being set up.
        assertEquals("fail", callback.result);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/v5/order/pwrd/apw/init").size());
        assertTrue(pay.isFinishing());
    }

    /** WeChat's answer comes back through the app's wxapi result screen; a cancel is no payment. */
    @Test
    public void wechatCancelReachesThePayScreen() throws Exception {
        // Registering a package with WeChat's name makes the shadow package manager report WeChat
        // as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(wechat);

        Activity pay = payScreen(PayKind.Third_Intl.WeChat, WeChatPayActivity.class);
        // The prepay order comes back asynchronously, so this waits until the screen has sent its
        // request to WeChat.
        await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent request = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXAPIFactory.WECHAT_PACKAGE, request.getPackage());
        // The prepay id has the same "SO" prefix that the paid Google test expects of server order
        // ids.
        assertTrue(request.getStringExtra("_wxapi_payreq_prepayid").startsWith("SO"));
        // Nothing is reported yet: the outcome only comes from WeChat's answer below.
        assertEquals(null, callback.result);

        // WeChat's reply is delivered the way it returns to the app, by starting
        // WXPayEntryActivity with the command and error code extras; -2 is the cancel this test
        // names.
        Intent answer = new Intent(activity, WXPayEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND, 5)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2);
        // setup() runs the entry screen's create, and the result is checked right after with no
        // await, so the answer must reach the pay screen synchronously.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();

        // A cancel from WeChat reaches the game as onPayFail, not onPayCancel.
        assertEquals("fail", callback.result);
        assertEquals(0, requests("/v5/order/pwrd/apw/confirm").size());
        assertTrue(pay.isFinishing());
    }

    /** PayPal's checkout can't be reached, so the payment fails. */
    @Test
    public void paypalEndsUnpaid() {
        // No screen is built and there is no await, so sdkPay must report the fail before it
        // returns.
        EASdkPlatform.getInstance().sdkPay(activity, PayKind.Third_Intl.PayPal, "gem1", "Gems", 6.0, "order-1", "s1", "r1", "", callback);

        assertEquals("fail", callback.result);
    }

    /** The web pay page shows the pay site for the order in its extras. */
    @Test
    public void webPayPageLoadsTheOrder() {
        // No serverId extra is put, so the loaded URL carries an empty serverId= parameter.
        Intent intent = new Intent(activity, ActivityPayWeb.class).putExtra("playerId", "P1")
                .putExtra("productId", "gem1").putExtra("orderNum", "order-1").putExtra("roleId", "r1");
        Activity page = Robolectric.buildActivity(ActivityPayWeb.class, intent).setup().get();

        WebView web = page.findViewById(Prefs.getId(page, "ea_pay_web_view"));
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the message so a failing check shows what actually loaded;
        // startsWith allows more parameters after roleId.
        assertTrue(url, url.startsWith("https://sdk-tw.example/pay/web?playerId=P1&productId=gem1&orderNum=order-1&serverId=&roleId=r1"));
    }
}
