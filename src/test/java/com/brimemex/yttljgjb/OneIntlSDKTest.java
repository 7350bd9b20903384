/*
 * Runs the international SDK's initialization inside Robolectric, then checks that logging out
 * sends an AppsFlyer event carrying the role that entered the game. Initialization finishes
 * asynchronously, so the test clears the static GameContext result flags and polls the main looper
 * until either flag flips or 20 seconds pass. unthrottle runs before initSDK and before logout so
 * the click throttle lets each call through.
 */
package com.brimemex.yttljgjb;

import static com.tortatix.easdk_lib.EASdkPlatformTest.unthrottle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shell.gamelib.GameContext;
import standin.Standins;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneIntlSDKTest {

    @Test
    public void initSucceedsAndLogoutReportsTheEnteredRole() throws Exception {
        Standins.startAll();
        // Both flags are static and can keep an earlier test's value; clearing them lets the loop
        // below see only this run's result.
        GameContext.SDK_INIT_SUCCESS = false;
        GameContext.SDK_INIT_FAIL = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneIntlSDK sdk = new OneIntlSDK();
        unthrottle();
        sdk.initSDK(activity);
        long end = System.currentTimeMillis() + 20000;
        // Idling the main looper runs callbacks that background work has posted, and the 10 ms
        // sleep gives that work time to move on; the loop ends on either flag or at the deadline.
        while (!GameContext.SDK_INIT_SUCCESS && !GameContext.SDK_INIT_FAIL && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(GameContext.SDK_INIT_SUCCESS);
        assertEquals("lahuGuoji", GameContext.CHANNEL_BI_KEY);

        sdk.enterGameSucess(activity, "r9", "Hero", "3", "S3", 25, 1);
        unthrottle();
        sdk.logout(activity);
        AppsFlyerLib flyer = AppsFlyerLib.getInstance();
        // Each recorded event is its name followed by its parameter map, and logout's event is the
        // last one recorded.
        Object[] event = flyer.events.get(flyer.events.size() - 1);
        HashMap<String, Object> role = new HashMap<>();
        // The map the logout event must carry: an empty userid, roleid "r9" and serverid "3" from
        // the enterGameSucess arguments, and the int level 25 sent as the string "25".
        role.put("userid", "");
        role.put("roleid", "r9");
        role.put("serverid", "3");
        role.put("lev", "25");
        assertEquals(Arrays.asList("af_roleLogoutSDK", role), Arrays.asList(event));
    }
}
