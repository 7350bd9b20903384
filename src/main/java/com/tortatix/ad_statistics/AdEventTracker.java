/*
 * Sends analytics events to up to three SDKs: AppsFlyer, Facebook app events and Firebase
 * Analytics. The Builder creates the tracker, and each enable call registers that SDK's code (5, 2
 * or 3) with AdConstant. The public track methods build a parameter map and then take one of two
 * routes. logToAllSdks sends it to every registered SDK, while dispatchEvent sends it to a single
 * SDK. On both routes the base event name is passed through AdConstant.eventNameFor together with
 * the SDK code. Each per-SDK logger throws IllegalStateException when its code is not registered,
 * so the matching enable call must come before any event aimed at that SDK.
 */
package com.tortatix.ad_statistics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdEventTracker {
    /**
     * Context handed to every SDK call; it is set once by the Builder's constructor.
     */
    private final Context appContext;

    /**
     * Created lazily by initFirebase; logFirebaseEvent checks it for null before logging.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Created by initFacebook; it is read directly by both Facebook logging paths.
     */
    private AppEventsLogger facebookLogger;

    private String logTag = "Advertise";
    private boolean debugEnabled = false;

    /**
     * Package-private, so code outside this package obtains instances only through Builder.
     */
    AdEventTracker(Context context) {
        appContext = context;
    }

    // ad codes: 5 = AppsFlyer, 2 = Facebook, 3 = Firebase
    private void dispatchEvent(int adCode, String eventName, HashMap<String, Object> eventParams) {
        // An empty or null name drops the event silently, unlike trackCustomEvent, which throws on
        // the same input.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (eventParams == null) {
            eventParams = new HashMap<>();
        }
        // This path checks no registration itself, so routing to an SDK that was never enabled
        // reaches that logger's IllegalStateException; any code other than 5, 2 or 3 is ignored.
        if (adCode == 5) {
            logAppsFlyerEvent(AdConstant.eventNameFor(eventName, adCode), eventParams);
        } else if (adCode == 2) {
            logFacebookEvent(AdConstant.eventNameFor(eventName, adCode), eventParams);
        } else if (adCode == 3) {
            logFirebaseEvent(AdConstant.eventNameFor(eventName, adCode), eventParams);
        }
    }

    private void dispatchEventForType(int adType, String eventName, HashMap<String, Object> eventParams) {
        dispatchEvent(adType, eventName, eventParams);
    }

    /**
     * An empty key is rejected, but otherwise the key is only checked here. Repeated calls reuse
     * the first logger and register code 2 again.
     */
    private void initFacebook(String adkey) {
        if (TextUtils.isEmpty(adkey)) {
            throw new IllegalArgumentException("facebookid  can't be null!");
        }

        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(appContext);
        }
        AdConstant.register(2);
    }

    private void initFirebase() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        }
        AdConstant.register(3);
    }

    /**
     * Only validates the key and registers code 5; no AppsFlyer call is made here.
     */
    private void initAppsFlyer(String afKey) {
        if (TextUtils.isEmpty(afKey)) {
            throw new IllegalArgumentException("afkey can't be null!");
        }
        AdConstant.register(5);
    }

    /**
     * Logs at error level, but only when debugging has been enabled and the tag is non-empty;
     * setting an empty tag turns logging off.
     */
    private void logDebug(String logInfo) {
        if (debugEnabled && !TextUtils.isEmpty(logTag)) {
            Log.e(logTag, "Advertise : " + logInfo);
        }
    }

    /**
     * Checks each registration before sending, so SDKs that were never enabled are skipped instead
     * of throwing. The same map instance goes to all three loggers.
     */
    private void logToAllSdks(String eventName, HashMap<String, Object> eventParams) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        if (eventParams == null) {
            eventParams = new HashMap<>();
        }

        if (AdConstant.isRegistered(5)) {
            logAppsFlyerEvent(AdConstant.eventNameFor(eventName, 5), eventParams);
        }
        if (AdConstant.isRegistered(2)) {
            logFacebookEvent(AdConstant.eventNameFor(eventName, 2), eventParams);
        }
        if (AdConstant.isRegistered(3)) {
            logFirebaseEvent(AdConstant.eventNameFor(eventName, 3), eventParams);
        }
    }

    private void logAppsFlyerEvent(String eventName, Map<String, Object> eventParams) {
        if (!AdConstant.isRegistered(5)) {
            throw new IllegalStateException("do not support appsflyer ad sdk!");
        }

        logDebug("appsflyerEvent : " + eventName + ": params = " + (eventParams != null ? eventParams : "null"));
        // AppsFlyer receives the map itself, so values keep their original types; the Facebook and
        // Firebase paths convert them to strings.
        AppsFlyerLib.getInstance().logEvent(appContext, eventName, eventParams);
    }

    private void logFacebookEvent(String eventName, HashMap<String, Object> eventParams) {
        if (!AdConstant.isRegistered(2)) {
            throw new IllegalStateException("do not supprt facebook ad sdk!");
        }

        Bundle facebookBundle = new Bundle();
        if (eventParams != null && !eventParams.isEmpty()) {
            Set<String> keys = eventParams.keySet();
            for (String key : keys) {
                Object value = eventParams.get(key);
                // Every value is sent as its string form; a null value becomes the string "null".
                facebookBundle.putString(key, String.valueOf(value));
            }
        }

        logDebug("facebookEvent : " + eventName + ": params = " + (eventParams != null ? eventParams : "null"));
        facebookLogger.logEvent(eventName, facebookBundle);
    }

    private void logFirebaseEvent(String eventName, HashMap<String, Object> eventParams) {
        if (!AdConstant.isRegistered(3)) {
            throw new IllegalStateException("do not support firebase analysis!");
        }

        Bundle firebaseBundle = new Bundle();
        if (eventParams != null && !eventParams.isEmpty()) {
            Set<String> keySet = eventParams.keySet();
            for (String key : keySet) {
                // As with Facebook, each value is stored as a string, and a null value becomes
                // "null".
                String value = String.valueOf(eventParams.get(key));
                firebaseBundle.putString(key, value);
            }
        }

        // Only this SDK tolerates a missing instance: the event is logged to debug output and
        // dropped instead of failing.
        if (firebaseAnalytics != null) {
            logDebug("firebaseEvent : " + eventName + ": params = " + (eventParams != null ? eventParams : "null"));
            firebaseAnalytics.logEvent(eventName, firebaseBundle);
        } else {
            logDebug("firebaseEvent error : mFirebaseAnalytics is null ; " + eventName);
        }
    }

    /**
     * The payload carries a single flag, open=1, sent to every enabled SDK.
     */
    public void trackOpen() {
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("open", 1);
        logToAllSdks("open", map);
    }

    /**
     * 充值统计
     *
     * @param revenue          价格
     * @param currency         币种
     * @param contentId        充值的商品ｉｄ
     * @param country          国家代码
     * @param payChannel       支付渠道
     * @param userId           用户id
     * @param from             购买入口
     */
    public void trackPurchase(String revenue, String currency, String contentId,
                              String country, String payChannel, String userId, String from) {
        // The capacity of 6 is only a sizing hint; the map ends up holding seven entries.
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("revenue", revenue);
        map.put("currency", currency);
        map.put("content_id", contentId);
        map.put("country", country);
        map.put("paychannel", payChannel);
        map.put("userid", userId);
        map.put("from", from);

        // Stays -1 when revenue is null or not numeric: "9.99" becomes 9.99, but "abc" or null
        // throws, the exception is swallowed and -1 is kept.
        double dPrice = -1;
        try {
            dPrice = Double.parseDouble(revenue);
        } catch (Exception e) {

        }

        // Both calls share one map, and the order matters: Facebook converts the seven original
        // keys first, and only afterwards does the AppsFlyer call add af_revenue and af_currency
        // to that same map. The AppsFlyer purchase throws IllegalStateException if AppsFlyer was
        // not enabled.
        logFacebookPurchase(dPrice, currency, map);
        trackAppsFlyerPurchase(dPrice, currency, map);
    }

    public void trackLoginBegin() {
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("Login_Begin", 1);
        logToAllSdks("Login_Begin", map);
    }

    /**
     * 登陆统计
     *
     * @param userId  用户id
     * @param channel 渠道
     */
    public void trackLogin(String userId, String channel) {
        // The login flag, channel and user id are sent to every enabled SDK under the event name
        // "Login".
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("Login", 1);
        map.put("channel", channel);
        map.put("userid", userId);
        logToAllSdks("Login", map);
    }

    /**
     * 新增登陆统计
     *
     * @param userId  用户id
     * @param channel 渠道
     */
    public void trackNewLogin(String userId, String channel) {
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("New_login", 1);
        map.put("channel", channel);
        map.put("userid", userId);
        logToAllSdks("New_login", map);
    }

    /**
     * 自定义事件跟踪，事件名不能带有 af_、fb_、ge_ 前缀
     *
     * @param eventName      自定义事件名
     * @param eventParams    参数
     */
    public void trackCustomEvent(String eventName, HashMap<String, Object> eventParams) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("eventName can't be null!");
        }

        // Names with these prefixes are refused; the base name is expected, and each SDK's name
        // comes from AdConstant.eventNameFor.
        if (eventName.startsWith("af_") || eventName.startsWith("fb_") || eventName.startsWith("ge_")) {
            throw new IllegalArgumentException("eventName can't include ad sdk pre tag," +
                    "must orignal event name ," +
                    "for example:'Create_role',not like 'ge_Create_role'! ");
        }

        logToAllSdks(eventName, eventParams);
    }

    /**
     * Routes to AppsFlyer only; it throws if AppsFlyer was not enabled.
     */
    public void trackAppsFlyerEvent(String eventName, HashMap<String, Object> eventParams) {
        dispatchEventForType(5, eventName, eventParams);
    }

    public void trackAppsFlyerPurchase(double purchaseAmount, String currency, HashMap<String, Object> originParams) {
        // A non-null map from the caller is modified in place, so the caller sees the two af_ keys
        // added to it.
        HashMap<String, Object> eventParams = originParams != null ? originParams : new HashMap<>();
        eventParams.put("af_revenue", purchaseAmount);
        eventParams.put("af_currency", currency);
        logAppsFlyerEvent("af_purchase", eventParams);
    }

    public void trackFacebookEvent(String eventName, HashMap<String, Object> eventParams) {
        dispatchEventForType(2, eventName, eventParams);
    }

    public void logFacebookPurchase(double purchaseAmount, String currency, HashMap<String, Object> originParams) {
        HashMap<String, Object> eventParams = originParams != null ? originParams : new HashMap<>();
        logDebug("fbPurchase, purchaseAmount = " + purchaseAmount + " currency = " + currency + " params" + eventParams);
        Bundle fbBundle = new Bundle();
        // Every value is stored as a string, and null becomes "null".
        for (Map.Entry<String, Object> entry : eventParams.entrySet()) {
            String mapValue = entry.getValue() == null ? "null" : entry.getValue().toString();
            fbBundle.putString(entry.getKey(), mapValue);
        }
        // Any exception is caught and only logged, so the purchase is dropped. For example, "USD"
        // is a valid ISO 4217 code, but an unknown code makes Currency.getInstance throw
        // IllegalArgumentException.
        try {
            facebookLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency), fbBundle);
        } catch (Exception e) {
            logDebug(logTag + " Currency.getInstance(currency) error : " + e.getMessage());
        }
    }

    public void trackFirebaseEvent(String eventName, HashMap<String, Object> eventParams) {
        dispatchEventForType(3, eventName, eventParams);
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    /**
     * Each enable method initialises one SDK straight away and may throw for an empty key. build
     * returns that same instance every time, so calling it twice yields one shared tracker.
     */
    public static class Builder {
        private final AdEventTracker eventTracker;

        public Builder(Context context) {
            eventTracker = new AdEventTracker(context);
        }

        public Builder enableFirebase() {
            eventTracker.initFirebase();
            return this;
        }

        public Builder enableFacebook(String adKey) {
            eventTracker.initFacebook(adKey);
            return this;
        }

        public Builder enableAppsFlyer(String afKey) {
            eventTracker.initAppsFlyer(afKey);
            return this;
        }

        public AdEventTracker build() {
            return eventTracker;
        }
    }
}
