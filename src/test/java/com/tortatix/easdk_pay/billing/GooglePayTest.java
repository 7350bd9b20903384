/*
 * Tests the Google Play pay path with a BillingClient swapped into the GoogleBillingManager
 * singleton, ordering and confirming on AccountServer. setUp binds a guest, clears
 * GooglePayHelper's init flag by reflection, inits PayManager with the test activity and installs
 * a fresh client. Payments go from EASdkPlatform or PayManager.pay to the client's
 * launchBillingFlow. The client's listener, the manager, then gets onPurchasesUpdated, and the SDK
 * goes on to confirm with the server and consume. Recorder, guestOnServer, await and requests are
 * public and static so ThirdPartyPayTest reuses them. They share process-wide state (ShadowLog,
 * toasts, AccountServer), so guestOnServer must run first in each test.
 */
package com.tortatix.easdk_pay.billing;

import static com.tortatix.easdk_lib.EASdkPlatformTest.unthrottle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.SkuDetailsBean;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTaskTest;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.SdkSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.util.function.BooleanSupplier;

import standin.AccountServer;

/**
 * Google Play payments on the billing stand-in, ordered and confirmed on the account server
 * stand-in. The store answers unpaid; only paidPurchaseIsConfirmedThenConsumed sets it to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private Activity activity;
    private CommonLoginBean guest;
    /**
     * The server's player id; tests calling PayManager.pay directly pass it instead of logging in.
     */
    private String player;
    private final Recorder callback = new Recorder();

    /** Keeps what the game hears of a payment. */
    public static class Recorder implements IEASdkAPICallback.ISdkPayCallback {
        /**
         * Each callback overwrites this, so only the last outcome is kept; it stays null until one
         * arrives.
         */
        public String result;

        @Override
        public void onPaySuccess(String orderId) {
            // The order id follows a single space, so callers can strip "success " to get the
            // server order number.
            result = "success " + orderId;
        }

        @Override
        public void onPayFail() {
            result = "fail";
        }

        @Override
        public void onPayCancel() {
            result = "cancel";
        }
    }

    /** A guest of the account server stand-in, with the SDK's request log on. */
    public static CommonLoginBean guestOnServer(Activity activity) throws Exception {
        AccountServer.start();
        BaseResultAsyncTaskTest.resetToasts();
        // The app key is set to AccountServer.SIGN_KEY before the bind request is made.
        AppInfo.setKey(activity, AccountServer.SIGN_KEY);
        // Logging and debug mode are turned on so request logs reach ShadowLog, which is what
        // requests() scans.
        Logger.setEnabled(true);
        Logger.setDebugMode(true);
        // getResult makes the bind finish before the method goes on.
        CommonLoginBean guest = ApiRequests.bindDevice(activity).getResult();
        // Clearing after the bind removes its logs, so requests() counts only what the test itself
        // causes.
        ShadowLog.clear();
        return guest;
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        guest = guestOnServer(activity);
        player = guest.getPlayer_list().get(0).getPlayer_id();
        // The helper keeps the context of its first init for the process; an earlier test class's
        // activity must not be the one this test's purchases run against.
        Field initialized = GooglePayHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(GooglePayHelper.getInstance(), false);
        // init runs after the flag is cleared, so the helper is set up again with this test's
        // activity.
        PayManager.getInstance().init(activity);
        // Unless a test replaces it, this client is the one used; its listener is the manager, so
        // purchase updates reach the SDK.
        useStore(BillingClient.newBuilder(activity).enablePendingPurchases().setListener(GoogleBillingManager.getInstance()).build());
    }

    @After
    public void tearDown() {
        Logger.setEnabled(false);
        SdkSession.getInstance().clearSession();
    }

    /** The guest logged in to the SDK, which was set up for Google billing. */
    private void logIn() throws Exception {
        SdkSession.getInstance().setCommonLoginBean(guest);
        SdkSession.getInstance().setPlayerBean(guest.getPlayer_list().get(0));
        SdkSession.getInstance().setPayKind(PayKind.Google);
        unthrottle();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is in wall-clock time because part of the work runs on background threads.
        long end = System.currentTimeMillis() + 20000;
        // Idling once before the first check runs any main-thread work already posted, so a
        // condition that is already met returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            // Once 20 seconds have passed, the next check that is still false fails with "timed
            // out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to work, and the idle then runs whatever
            // they posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each test gets a fresh store; the manager is a process-wide singleton. */
    private static void useStore(BillingClient store) throws Exception {
        // The field is private, so reflection is the only way to replace the singleton's client.
        Field client = GoogleBillingManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(GoogleBillingManager.getInstance(), store);
    }

    /** Requests the SDK sent to this account server path (LoggingInterceptor logs each URL). */
    public static List<String> requests(String path) {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The path must be followed right away by the newline, so for example
            // requests(".../confirm") does not count ".../confirm_no_order_id" messages; the
            // parameters the tests look for are in the rest of the message.
            if (item.msg.startsWith("------请求日志------\nurl->  https://api.sdk.example" + path + "\n")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }

    private static BillingResult answer(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static Purchase purchase(String sku, String token, int state) throws Exception {
        // The JSON holds only productId, purchaseToken and purchaseState; for example, ("gem1",
        // "token-new", PURCHASED) gives a purchase of gem1 with token token-new.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}", "signature");
    }

    /** A store whose purchase sheet answers with the given code, as Play would. */
    private static class AnsweringStore extends BillingClient.StandInClient {
        private final int code;

        AnsweringStore(int code) {
            super(GoogleBillingManager.getInstance());
            this.code = code;
        }

        /**
         * Returns the parent's list itself, so tests can add leftovers to it and see what is left
         * after the SDK runs.
         */
        List<Purchase> owned() {
            return owned;
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            List<Purchase> bought = null;
            // Only an OK answer creates a purchase, and it is added to owned the way Play would
            // record it; other codes send a null list.
            if (code == BillingClient.BillingResponseCode.OK) {
                try {
                    bought = Collections.singletonList(purchase(params.getSkuDetails().getSku(), "token-new", Purchase.PurchaseState.PURCHASED));
                } catch (Exception e) {
                    // Wrapping the checked exception makes a bad purchase fail the test instead of
                    // being swallowed.
                    throw new AssertionError(e);
                }
                owned.addAll(bought);
            }
            final List<Purchase> update = bought;
            // Posting to the main looper delivers the update after launchBillingFlow has returned;
            // the idle calls in await are what run it.
            new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(answer(code), update));
            // Starting the sheet always succeeds; the given code only reaches the listener.
            return answer(BillingClient.BillingResponseCode.OK);
        }
    }

    /** Pay as the game calls it: ordered on the server, then the store can't take the money. */
    @Test
    public void sdkPayOrdersThenEndsUnpaid() throws Exception {
        logIn();

        // The kind is null and logIn set the session to Google; 0.99 is sent as
        // product_price_micros 990000, that is 0.99 × 1,000,000.
        EASdkPlatform.getInstance().sdkPay(activity, null, "gem1", "Gems", 0.99, "order-1", "s1", "r1", "", callback);
        await(() -> callback.result != null);

        assertEquals("fail", callback.result);
        List<String> orders = requests("/v5/order/pwrd/sdk/android/init");
        assertEquals(1, orders.size());
        assertTrue(orders.get(0).contains("game_order_id=order-1"));
        assertTrue(orders.get(0).contains("product_price_micros=990000"));
        assertEquals(0, requests("/v5/order/pwrd/sdk/android/confirm").size());
    }

    @Test
    public void cancelledPurchaseIsReportedAsCancel() throws Exception {
        // With USER_CANCELED the store adds no purchase and sends a null list.
        useStore(new AnsweringStore(BillingClient.BillingResponseCode.USER_CANCELED));

        PayManager.getInstance().pay(activity, player, "gem1", 0.99, "order-2", "s1", "r1", "ge", callback);
        await(() -> callback.result != null);

        assertEquals("cancel", callback.result);
        assertEquals(0, requests("/v5/order/pwrd/sdk/android/confirm").size());
    }

    @Test
    public void serverRefusingTheOrderEndsBeforeThePurchase() throws Exception {
        AnsweringStore store = new AnsweringStore(BillingClient.BillingResponseCode.OK);
        useStore(store);

        // The server refuses the unknown player at init, and the store's empty list shows
        // launchBillingFlow was never reached.
        PayManager.getInstance().pay(activity, "no-such-player", "gem1", 0.99, "order-3", "s1", "r1", "ge", callback);
        await(() -> callback.result != null);

        assertEquals("fail", callback.result);
        assertEquals("The player does not exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(store.owned().isEmpty());
    }

    /** A pending leftover is not settled, so role submit asks the server nothing. */
    @Test
    public void roleSubmitLeavesAPendingLeftoverAlone() throws Exception {
        AnsweringStore store = new AnsweringStore(BillingClient.BillingResponseCode.OK);
        // The leftover is added before useStore, so the client already owns it when role submit
        // checks for purchases.
        store.owned().add(purchase("gem1", "token-pending", Purchase.PurchaseState.PENDING));
        useStore(store);

        logIn();
        EASdkPlatform.getInstance().submitGameInfo(activity, "r1", "Ann", "s1", "Server 1", "10", "0");
        // This waits for the SDK's checkConsumeAndSubmit log line as the sign that the leftover
        // check has run.
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("checkConsumeAndSubmit--消耗purchase")));

        assertEquals(0, requests("/v5/order/pwrd/sdk/android/confirm_no_order_id").size());
        // The pending purchase is still owned, so it was not consumed.
        assertEquals(1, store.owned().size());
    }

    /** A connected store lists the products asked for. */
    @Test
    public void productQueryListsTheProductsAskedFor() throws Exception {
        final List<List<SkuDetailsBean>> found = new ArrayList<>();
        IEASdkAPICallback.ISdkGetPurchaseProductCallback products = new IEASdkAPICallback.ISdkGetPurchaseProductCallback() {
            @Override
            public void onGetSuccess(List<SkuDetailsBean> list) {
                found.add(list);
            }

            @Override
            public void onGetFailed() {
                found.add(null);
            }
        };

        // An empty id list is expected to fail (null recorded), while the single-id overload
        // succeeds; await waits for both answers.
        EASdkPlatform.getInstance().getPurchaseProducts(activity, new ArrayList<>(), products);
        EASdkPlatform.getInstance().getPurchaseProducts(activity, "gem1", products);
        await(() -> found.size() == 2);

        assertEquals(null, found.get(0));
        assertEquals(1, found.get(1).size());
        // The price and micros come from the client's product details for gem1.
        assertEquals("US$0.99", found.get(1).get(0).getPrice());
        assertEquals(990000L, found.get(1).get(0).getPriceAmountMicros());
    }

    /**
     * The one paid test: the store is set to take the money. A leftover the server can't match is
     * confirmed four times, then kept for later; a new purchase is confirmed, then consumed.
     */
    @Test
    public void paidPurchaseIsConfirmedThenConsumed() throws Exception {
        AnsweringStore store = new AnsweringStore(BillingClient.BillingResponseCode.OK);
        // AccountServer has no order for this token, so confirming it is refused.
        store.owned().add(purchase("gem_old", "token-old", Purchase.PurchaseState.PURCHASED));
        useStore(store);

        logIn();
        EASdkPlatform.getInstance().submitGameInfo(activity, "r1", "Ann", "s1", "Server 1", "10", "0");
        // The refusal's toast appears only after the confirm attempts, so this waits for it before
        // counting them.
        await(() -> "The order does not exist.".equals(ShadowToast.getTextOfLatestToast()));
        List<String> settles = requests("/v5/order/pwrd/sdk/android/confirm_no_order_id");
        assertEquals(4, settles.size());
        // The role and server ids given to submitGameInfo, r1 and s1, are sent with the confirm.
        assertTrue(settles.get(0).contains("game_role_id=r1") && settles.get(0).contains("game_server_id=s1"));
        // The leftover is still first in owned, so it was not consumed after being refused.
        assertEquals("token-old", store.owned().get(0).getPurchaseToken());

        PayManager.getInstance().pay(activity, player, "gem1", 0.99, "order-4", "s1", "r1", "ge", callback);
        await(() -> callback.result != null);

        assertTrue(callback.result, callback.result.startsWith("success SO"));
        List<String> confirms = requests("/v5/order/pwrd/sdk/android/confirm");
        assertEquals(1, confirms.size());
        // The confirmed order id is the callback text after "success ", and exactly one confirm
        // call at that path carried it.
        assertTrue(confirms.get(0).contains("order_id=" + callback.result.substring("success ".length())));
        // The store held the leftover plus the new purchase, and one is left after paying.
        assertEquals(1, store.owned().size());
        assertEquals("Your purchase will arrive in the game shortly", ShadowToast.getTextOfLatestToast());
    }
}
