/*
 * Runs a guest's first login from the engine's popupLogin to the account the engine receives. It
 * accepts the user agreement in the login screen's web page, clicks the avatar, confirms the guest
 * hint dialog, then reads the account JSON from the engine log. It also checks the saved agreement
 * time, the recover code, the gallery broadcast, and that binding the same device again returns
 * the same guest as no longer new.
 */
package com.brimemex.yttljgjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_lib.EASdkPlatformTest;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.ui.ActivityLogin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shell.gamelib.GameContext;
import shell.gamelib.GameShellTest;
import shell.jni.C2Java;
import standin.Standins;

/** The game's login, from the engine's popupLogin through the login screens and the OneSDK server to the engine. */
@RunWith(RobolectricTestRunner.class)
public class GameLoginTest {

    @Test
    public void guestLoginReachesTheEngine() throws Exception {
        Standins.startAll();
        GameShellTest.reset();
        // Cleared first so the wait below sees this launch's SDK init, not an earlier test's.
        GameContext.SDK_INIT_SUCCESS = false;
        EASdkPlatformTest.unthrottle();
        GameShellTest.launch(true);
        Application app = RuntimeEnvironment.getApplication();
        await(() -> GameContext.SDK_INIT_SUCCESS);
        while (shadowOf(app).getNextStartedActivity() != null) continue;

        EASdkPlatformTest.unthrottle();
        // popupLogin is called on the GL thread, as the engine calls it.
        GameShellTest.gl(C2Java::popupLogin);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = login.findViewById(Prefs.getId(login, "ea_fragment_user_agreement_webview"));
        assertEquals(AppInfo.getAgreementUrl(app), shadowOf(page).getLastLoadedUrl());
        // Sends the page to the agreement URL with ?agree, which must accept the agreement.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppInfo.getAgreementUrl(app) + "?agree");
        GameShellTest.pump(100);
        assertFalse(AppInfo.needUserAgreement(app));
        // The agreement time is stored as yyyy-MM-dd HH:mm:ss.
        assertTrue(AppInfo.getAgreeTime(app).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Prefs.getString(app, "ea_lib_login_guest_login_text"),
                ((TextView) login.findViewById(Prefs.getId(login, "ea_login_text"))).getText().toString());
        login.findViewById(Prefs.getId(login, "ea_login_view_avatar")).performClick();
        Intent asked = shadowOf(app).getNextStartedActivity();
        // The class is taken from whatever the avatar click started, so the test doesn't depend on
        // its name.
        Robolectric.buildActivity(Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Prefs.getString(app, "ea_lib_guest_login_hint_text"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> GameShellTest.engine().contains("setAccountString\t"));
        // The account is sent to the engine as URL-encoded JSON after setAccountString and a tab,
        // up to the end of the line.
        String sent = GameShellTest.engine().split("setAccountString\t")[1].split("\n")[0];
        JSONObject account = new JSONObject(URLDecoder.decode(sent, StandardCharsets.UTF_8.name()));
        // The user id is 4_ followed by the session player's id.
        assertEquals("4_" + SdkSession.getInstance().getPlayerBean().getPlayer_id(), account.getString("userId"));
        assertTrue(account.getString("token").matches("[0-9a-f-]{36}"));
        assertEquals("lahuGuoji", account.getString("biChannel"));
        CommonLoginBean guest = SdkSession.getInstance().getCommonLoginBean();
        assertEquals("ge", guest.getLogin_type());
        // The guest's recover code is also kept in AppInfo.
        assertEquals(guest.getPlayer_list().get(0).getRecover_code(), AppInfo.getRecoverCode(app));
        assertTrue(login.isFinishing());
        // the recover code image went into the gallery
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())));
        // the same device gets the same guest back, no longer new
        CommonLoginBean again = ApiRequests.bindDevice(app).getResult();
        assertEquals(guest.getLogin_id(), again.getLogin_id());
        assertEquals("0", again.getPlayer_list().get(0).getIs_newuser());
    }

    /** Runs the main looper while the servers answer in real time. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Tries at most 1000 rounds of pumping and a 10 ms sleep; a condition still false then
        // fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            GameShellTest.pump(20);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
