/*
 * Checks that AdEventTracker sends each tracking call to AppsFlyer, Facebook and Firebase under
 * per-service name prefixes, and that it rejects bad names and keys. setUp clears the event lists
 * the three library classes record into and installs a freshly built tracker in AdStatistics. Each
 * test then reads the lists back, using element 0 of an event as its name and element 1 as its
 * payload.
 */
package com.tortatix.ad_statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdEventTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The recorded lists are reached through shared instances and a static field, so they are
        // cleared here to keep indexes such as get(5) pointing at this test's own calls.
        AppsFlyerLib.getInstance().events.clear();
        AppEventsLogger.events.clear();
        FirebaseAnalytics.getInstance(context).events.clear();
        // as the SDK config task builds it
        AdStatistics.getInstance().setTracker(new AdEventTracker.Builder(context).enableFirebase()
                .enableFacebook(context.getString(com.brimemex.yttljgjb.R.string.facebook_app_id))
                .enableAppsFlyer(context.getString(com.brimemex.yttljgjb.R.string.af_dev_key)).build());
    }

    /**
     * Keeps only the name in each recorded event, so the order of calls sent to one service can be
     * compared as a single list.
     */
    private static List<Object> names(List<Object[]> events) {
        List<Object> names = new ArrayList<>();
        for (Object[] event : events) {
            names.add(event[0]);
        }
        return names;
    }

    @Test
    public void eventsReachEachService() {
        AdEventTracker tracker = AdStatistics.getInstance().getTracker();
        tracker.trackOpen();
        tracker.trackLoginBegin();
        tracker.trackLogin("p1", "google");
        tracker.trackNewLogin("p1", "google");
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 3);
        tracker.trackCustomEvent("Create_role", params);
        // The revenue is passed as the string "6.0"; the other arguments are currency, sku,
        // country, store, player id and the last string "server".
        tracker.trackPurchase("6.0", "USD", "sku1", "US", "googleplay", "p1", "server");

        // The generic calls appear under af_, fb_ and ge_ prefixes; the purchase goes to AppsFlyer
        // as af_purchase and to Facebook as plain purchase, while Firebase records none, so its
        // list has five entries instead of six.
        assertEquals(List.of("af_open", "af_Login_Begin", "af_Login", "af_New_login", "af_Create_role", "af_purchase"),
                names(AppsFlyerLib.getInstance().events));
        assertEquals(List.of("fb_open", "fb_Login_Begin", "fb_Login", "fb_New_login", "fb_Create_role", "purchase"),
                names(AppEventsLogger.events));
        assertEquals(List.of("ge_open", "ge_Login_Begin", "ge_Login", "ge_New_login", "ge_Create_role"),
                names(FirebaseAnalytics.getInstance(context).events));

        // Index 5 is the purchase, and its AppsFlyer map holds the revenue parsed into the double
        // 6.0, with the sku stored under content_id.
        Map<?, ?> afPurchase = (Map<?, ?>) AppsFlyerLib.getInstance().events.get(5)[1];
        assertEquals(6.0, afPurchase.get("af_revenue"));
        assertEquals("sku1", afPurchase.get("content_id"));
        Object[] fbPurchase = AppEventsLogger.events.get(5);
        // Facebook's purchase event holds the amount as a BigDecimal and a currency object whose
        // text form is the code.
        assertEquals(BigDecimal.valueOf(6.0), fbPurchase[1]);
        assertEquals("USD", fbPurchase[2].toString());
        // Index 4 in Firebase's list is Create_role, and its Bundle holds the Integer parameter 3
        // as the string "3".
        assertEquals("3", ((Bundle) FirebaseAnalytics.getInstance(context).events.get(4)[1]).getString("level"));
    }

    @Test
    public void perServiceEventsAndRules() {
        AdEventTracker tracker = AdStatistics.getInstance().getTracker();
        // A per-service call reaches only its own service, under that service's prefix; an empty
        // AppsFlyer event name records nothing and does not throw.
        tracker.trackFacebookEvent("Share", null);
        tracker.trackFirebaseEvent("Share", null);
        tracker.trackAppsFlyerEvent("", null);
        assertEquals(List.of("fb_Share"), names(AppEventsLogger.events));
        assertEquals(List.of("ge_Share"), names(FirebaseAnalytics.getInstance(context).events));
        assertEquals(0, AppsFlyerLib.getInstance().events.size());

        // an unknown currency drops the Facebook purchase only; a revenue that is no number goes as -1
        tracker.trackPurchase("free", "??", "sku1", "", "wechat", "p1", "client");
        // AppsFlyer's list was empty before this call, so index 0 is the purchase, and "free"
        // cannot be parsed, which gives -1.0.
        assertEquals(List.of("af_purchase"), names(AppsFlyerLib.getInstance().events));
        assertEquals(-1.0, ((Map<?, ?>) AppsFlyerLib.getInstance().events.get(0)[1]).get("af_revenue"));

        // Custom event names that already carry a service prefix, and empty names, throw; so does
        // an empty AppsFlyer dev key when the builder is set up.
        assertThrows(IllegalArgumentException.class, () -> tracker.trackCustomEvent("af_Create_role", null));
        assertThrows(IllegalArgumentException.class, () -> tracker.trackCustomEvent("", null));
        assertThrows(IllegalArgumentException.class, () -> new AdEventTracker.Builder(context).enableAppsFlyer(""));
    }

    @Test
    public void loginWithoutChannelReachesEachService() {
        // A null channel is written into both the Facebook and the Firebase Bundle as the
        // four-letter string "null".
        AdStatistics.getInstance().getTracker().trackLogin("p1", null);
        assertEquals("null", ((Bundle) AppEventsLogger.events.get(0)[1]).getString("channel"));
        assertEquals("null", ((Bundle) FirebaseAnalytics.getInstance(context).events.get(0)[1]).getString("channel"));
    }
}
