/*
 * Drives the personal center, the tab panel and its item screens through Robolectric against the
 * AccountServer, reusing LoginScreensTest's static helpers for views, taps, toasts and dialogs.
 * Each test starts a fresh SDK session in setUp, and login places an account, its first player and
 * a fixed role straight into SdkSession, with no screens involved. The test then opens a screen,
 * acts on it and checks the result, often by asking the server again through ApiRequests. Logouts
 * reach the game list through the logout callback.
 */
package com.tortatix.easdk_lib.ui;

import static com.tortatix.easdk_lib.EASdkPlatformTest.unthrottle;
import static com.tortatix.easdk_lib.EASdkServerTest.await;
import static com.tortatix.easdk_lib.ui.LoginScreensTest.awaitRequests;
import static com.tortatix.easdk_lib.ui.LoginScreensTest.click;
import static com.tortatix.easdk_lib.ui.LoginScreensTest.dialog;
import static com.tortatix.easdk_lib.ui.LoginScreensTest.idle;
import static com.tortatix.easdk_lib.ui.LoginScreensTest.initSdk;
import static com.tortatix.easdk_lib.ui.LoginScreensTest.request;
import static com.tortatix.easdk_lib.ui.LoginScreensTest.toast;
import static com.tortatix.easdk_lib.ui.LoginScreensTest.type;
import static com.tortatix.easdk_lib.ui.LoginScreensTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.LoginViewBean;
import com.tortatix.easdk_base.bean.OrderBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.bean.RoleInfoBean;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.adapter.AccountCareerAdapter;
import com.tortatix.easdk_lib.adapter.OrderAdapter;
import com.tortatix.permission.PermissionSupportActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;

/**
 * The personal center driven as a person would, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    /**
     * The Robolectric application, used for resource lookups and direct server calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> game = new ArrayList<>();
    /**
     * The activity the SDK is initialised with; the tab panel is started from it.
     */
    private Activity host;

    @BeforeClass
    public static void server() {
        AccountServer.start();
    }

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(host);
        // Records each logout the SDK reports, so tests can check that exactly one happened.
        SdkSession.getInstance().setLogoutCallback(() -> game.add("logout"));
    }

    /**
     * Nine digits starting with 9: nanoTime % 100000000 plus 900000000, for example 956789012.
     */
    private static String phone() {
        return String.valueOf(System.nanoTime() % 100000000L + 900000000L);
    }

    /** Logs in with the phone number and a temporary code, and reports a role, as the game does. */
    private CommonLoginBean login(CommonLoginBean account) {
        SdkSession.getInstance().setCommonLoginBean(account);
        SdkSession.getInstance().setPlayerBean(account.getPlayer_list().get(0));
        RoleInfoBean role = new RoleInfoBean();
        role.setGame_server_id("s1");
        role.setGame_role_id("r1");
        role.setGame_role_name("Hero");
        SdkSession.getInstance().setRoleInfoBean(role);
        return account;
    }

    private CommonLoginBean phoneAccount(String number) {
        // Asks for a code with prefix 886, reads it from the server's reply and logs in with it,
        // so the account exists on the server before any screen opens.
        String code = ApiRequests.requestSms(app, number, "886").getResult().getSms();
        return login(ApiRequests.loginWithMobile(app, number, "886", "login", code).getResult());
    }

    private CommonLoginBean googleAccount() {
        // The nanoTime suffix makes each call create a new account.
        return login(ApiRequests.thirdPartyLogin(app, "g" + System.nanoTime(), "google", "", "t", "", "", "", "Gina").getResult());
    }

    private PlayerBean player() {
        return SdkSession.getInstance().getPlayerBean();
    }

    /**
     * args becomes the fragment's bundle and may be null.
     */
    private ActivityFunctionTabItem open(Class<? extends Fragment> screen, Bundle args) {
        return Robolectric.buildActivity(ActivityFunctionTabItem.class, ActivityFunctionTabItem.createIntent(app, screen, args)).setup().get();
    }

    /**
     * The tab panel keeps its screens in ea_tab_content, the item activities in item_content; the
     * looper is idled and pending transactions run first so the latest commit is visible.
     */
    private static Fragment top(Activity activity, String container) {
        idle();
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(Prefs.getId(activity, container));
    }

    private static Fragment top(Activity activity) {
        return top(activity, "item_content");
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private String string(String name) {
        return Prefs.getString(app, name);
    }

    /** The permission screen that the screen opened answers with what the app holds. */
    private void answerPermissions(Activity activity) {
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionSupportActivity.class.getName(), asked.getComponent().getClassName());
        Robolectric.buildActivity(PermissionSupportActivity.class, asked).setup();
        idle();
    }

    /** Taps the grid cell whose icon is the named drawable. */
    private static void cell(Activity tab, String icon) {
        idle();
        ViewGroup grid = tab.findViewById(Prefs.getId(tab, "recycler_tab_account"));
        ArrayList<View> found = new ArrayList<>();
        grid.findViewsWithText(found, Prefs.getString(tab, icon), View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(shown -> !((TextView) shown).getText().toString().equals(Prefs.getString(tab, icon)));
        assertEquals(icon, 1, found.size());
        ((ViewGroup) found.get(0).getParent()).findViewById(Prefs.getId(tab, "imgbtn_function")).performClick();
        idle();
    }

    /**
     * The item activity carries its fragment class in the fragmentClazz extra, which is compared
     * together with the request code.
     */
    private static ShadowActivity.IntentForResult nextItem(Activity tab, Class<?> screen, int request) {
        ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        assertEquals(screen, started.intent.getSerializableExtra("fragmentClazz"));
        return started;
    }

    @Test
    public void tabPanelOpensEachFunctionAndLogsOut() throws Exception {
        googleAccount();
        // The panel is started as an activity from host, and the same intent is reused at the end
        // to open a second panel.
        EASdkPlatform.getInstance().startPersonHome(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityFunctionTab tab = Robolectric.buildActivity(ActivityFunctionTab.class, started).setup().get();
        awaitRequests();
        // the tab's screen lies below the tab strip, not over it
        assertTrue(top(tab, "ea_tab_content") instanceof FragmentFunctionRecycle);
        // The content root holds one child, the panel, rather than a screen added on top of it.
        assertEquals(1, ((ViewGroup) tab.findViewById(android.R.id.content)).getChildCount());
        assertTrue(tab.findViewById(Prefs.getId(tab, "tv_order")).isShown());

        // Account cells each start an item activity; the bind and agreement cells also pass flags
        // in the fragmentBundle extra.
        cell(tab, "ea_lib_account_info");
        nextItem(tab, FragmentPersonHome.class, 10011);
        cell(tab, "ea_lib_account_bind_text");
        assertTrue(nextItem(tab, FragmentPhoneLogin.class, 10011).intent.getBundleExtra("fragmentBundle").getBoolean("ea_bind"));
        cell(tab, "ea_lib_account_agreement_text");
        assertTrue(nextItem(tab, FragmentUserAgreement.class, 10011).intent.getBundleExtra("fragmentBundle").getBoolean("extra_only_show"));
        cell(tab, "ea_lib_account_delete");
        // The delete item is kept so its result can be replayed into a new panel below.
        ShadowActivity.IntentForResult delete = nextItem(tab, FragmentDeleteAccount.class, 10015);

        tab.findViewById(Prefs.getId(tab, "tv_help")).performClick();
        cell(tab, "ea_lib_help_faq");
        assertEquals("faqs", ELvaChatServiceSdk.lastShown);
        cell(tab, "ea_lib_help_robot");
        // The help cells call ELvaChatServiceSdk, and lastShown holds the latest call with its
        // arguments: the player's name and id, then server s1 from the role set in login.
        assertEquals("elva " + player().getUsername() + " " + player().getPlayer_id() + " s1 0", ELvaChatServiceSdk.lastShown);
        cell(tab, "ea_lib_help_person");
        assertEquals("conversation " + player().getPlayer_id() + " s1", ELvaChatServiceSdk.lastShown);
        tab.findViewById(Prefs.getId(tab, "tv_social")).performClick();
        cell(tab, "ea_lib_social_invite");
        assertEquals("好友邀请", toast());
        // The order tab replaces the grid inside the tab content.
        tab.findViewById(Prefs.getId(tab, "tv_order")).performClick();
        assertTrue(top(tab, "ea_tab_content") instanceof FragmentOrder);

        tab.findViewById(Prefs.getId(tab, "tv_account")).performClick();
        // The exit cell asks first; the positive button logs out once, clears the session account
        // and closes the panel.
        cell(tab, "ea_lib_account_exit_text");
        assertEquals(string("ea_lib_alert_logout_text"), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("logout"), game);
        assertNull(SdkSession.getInstance().getCommonLoginBean());
        assertTrue(tab.isFinishing());

        // a deleted account closes the panel too
        ActivityFunctionTab again = Robolectric.buildActivity(ActivityFunctionTab.class, started).setup().get();
        // Replaying the delete screen's result into a fresh panel closes that panel too.
        shadowOf(again).receiveResult(delete.intent, 10015, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void accountInfoTakesAPhotoCropsItAndUploadsTheAvatar() throws Exception {
        String number = phone();
        CommonLoginBean account = phoneAccount(number);
        ActivityFunctionTabItem item = open(FragmentPersonHome.class, null);
        assertEquals(string("ea_lib_account_game_id_text") + player().getPlayer_id(), text(item, "ea_account_player_id"));
        assertEquals(account.getUsername(), text(item, "ea_account_player_name"));

        // Both permissions are granted up front so the permission screen answers at once; the
        // first item of the picker dialog opens the camera.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        click(item, "ea_account_avatar");
        answerPermissions(item);
        shadowOf(dialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(item).getNextStartedActivityForResult();
        assertEquals(10012, camera.requestCode);
        // The camera writes to a content URI given in EXTRA_OUTPUT, so the image is written there
        // before the result is delivered.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        writeImage(photo);
        shadowOf(item).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // After the photo the crop screen starts, reading the photo's URI and writing to a second
        // content URI.
        ShadowActivity.IntentForResult crop = shadowOf(item).getNextStartedActivityForResult();
        assertEquals(10014, crop.requestCode);
        assertEquals(photo, crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", cropped.getScheme());
        writeImage(cropped);
        shadowOf(item).receiveResult(crop.intent, Activity.RESULT_OK, null);

        ImageView avatar = view(item, "ea_account_avatar");
        // The avatar's tag becomes the uploaded URL, and its bitmap is 8 pixels wide once the
        // cropped image written below has been loaded.
        await("the new avatar", () -> String.valueOf(avatar.getTag()).startsWith("https://api.sdk.example/avatar/")
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);
        String url = (String) avatar.getTag();
        // A fresh login confirms the server stored the same avatar URL.
        CommonLoginBean fresh = ApiRequests.loginWithMobile(app, number, "886", "login",
                ApiRequests.requestSms(app, number, "886").getResult().getSms()).getResult();
        assertEquals(url, fresh.getAvatar());
    }

    private void writeImage(Uri uri) throws Exception {
        // The content URI's path is "/root" followed by the file's absolute path, so removing that
        // prefix yields the file, for example "/root/tmp/a.png" becomes "/tmp/a.png".
        File file = new File(uri.getPath().substring("/root".length()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG; the quality argument has no effect for PNG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void nicknameMustHaveOneToSevenCharacters() {
        String number = phone();
        phoneAccount(number);
        ActivityFunctionTabItem item = open(FragmentPersonHome.class, null);
        click(item, "ea_name_edit");
        assertTrue(top(item) instanceof FragmentUpdateNickName);
        // An empty name and an eight-character name are refused with different toasts, while a
        // three-character name saves and returns to the account screen.
        click(item, "ea_btn_confirm");
        assertEquals(string("ea_lib_update_name_zero_hint"), toast());
        type(item, "ea_edit_name", "Eightchr");
        click(item, "ea_btn_confirm");
        assertEquals(string("ea_lib_update_name_len_hint"), toast());
        type(item, "ea_edit_name", "Neo");
        click(item, "ea_btn_confirm");
        await("back on the account", () -> top(item) instanceof FragmentPersonHome);
        String code = ApiRequests.requestSms(app, number, "886").getResult().getSms();
        // The new name is confirmed by logging in again and reading the username.
        assertEquals("Neo", ApiRequests.loginWithMobile(app, number, "886", "login", code).getResult().getUsername());
    }

    /** Types the number, asks for a code, and returns the code the stand-in "sent". */
    private String askCode(Activity activity, String number) throws Exception {
        type(activity, "ea_input_phone_num", number);
        click(activity, "ea_get_password");
        awaitRequests();
        return AccountServer.sentCode("886", number);
    }

    @Test
    public void phoneChangesInTwoStepsAndAWrongCodeStartsOver() throws Exception {
        String old = phone();
        CommonLoginBean account = phoneAccount(old);
        ActivityFunctionTabItem item = open(FragmentPhoneChange.class, null);
        awaitRequests();
        assertEquals(string("ea_lib_change_phone_input_old_hint"), text(item, "ea_phone_top_text"));
        String oldCode = askCode(item, old);
        // A code of the wrong format is refused locally before any request.
        type(item, "ea_input_password", "123");
        click(item, "ea_phone_login_post");
        assertEquals(string("ea_lib_change_phone_code_format_error_text"), toast());

        Fragment first = top(item);
        // A code that is certainly not the one sent: "000000", or "111111" if the sent code
        // happens to be "000000".
        type(item, "ea_input_password", oldCode.equals("000000") ? "111111" : "000000");
        click(item, "ea_phone_login_post");
        awaitRequests();
        // Swapping the leading 9 for 8 gives a new number that cannot equal the old one, for
        // example 956789012 becomes 856789012.
        String fresh = phone().replaceFirst("^9", "8");
        String newCode = askCode(item, fresh);
        type(item, "ea_input_password", newCode);
        click(item, "ea_phone_login_post");
        // The wrong old code is only rejected once the new number is submitted, with an alert from
        // the server.
        await("the server's alert", () -> dialog() != null && dialog().isShowing());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the alert returns to the same first-step fragment instance with the number
        // field cleared.
        assertTrue(top(item) == first);
        assertEquals("", text(item, "ea_input_phone_num"));

        oldCode = askCode(item, old);
        type(item, "ea_input_password", oldCode);
        click(item, "ea_phone_login_post");
        // With the right old code the screen moves to the second step and changes its heading.
        assertEquals(string("ea_lib_change_phone_bind_new_hint"), text(item, "ea_phone_top_text"));
        awaitRequests();
        newCode = askCode(item, fresh);
        type(item, "ea_input_password", newCode);
        // the person goes back before the server answers
        view(item, "ea_phone_login_post").performClick();
        item.onBackPressed();
        await("the change", item::isFinishing);
        assertEquals(string("ea_lib_change_phone_success_text"), toast());
        String code = ApiRequests.requestSms(app, fresh, "886").getResult().getSms();
        // The new number now logs in to the same login id.
        assertEquals(account.getLogin_id(), ApiRequests.loginWithMobile(app, fresh, "886", "login", code).getResult().getLogin_id());
    }

    @Test
    public void passwordNeedsFiveToSixteenLettersOrDigitsTwice() {
        String number = phone();
        CommonLoginBean account = phoneAccount(number);
        ActivityFunctionTabItem item = open(FragmentChangePassword.class, null);
        // Each row holds old, new and confirm passwords and the expected message key: a
        // four-character old password, an underscore, seventeen characters, then two new passwords
        // that differ.
        String[][] refused = {{"abc1", "abc123", "abc123", "ea_lib_password_error_text"},
                {"abc12", "abc_12", "abc_12", "ea_lib_password_error_text"},
                {"abc12", "abcdefghijklmnopq", "abcdefghijklmnopq", "ea_lib_password_error_text"},
                {"abc12", "abc123", "abc124", "ea_lib_password_new_not_consistent_text"}};
        for (String[] tried : refused) {
            type(item, "ea_old_password", tried[0]);
            type(item, "ea_new_password", tried[1]);
            type(item, "ea_new_password_confirm", tried[2]);
            click(item, "ea_change_password_ensure");
            // The failure message names the new password being tried.
            assertEquals(tried[1], string(tried[3]), toast());
        }
        // Old and new keep the last row's values; only the confirm field changes, and its
        // surrounding spaces are ignored, so it matches the new password.
        type(item, "ea_new_password_confirm", " abc123 ");
        click(item, "ea_change_password_ensure");
        await("the change", item::isFinishing);
        assertEquals(string("ea_lib_change_pass_succeed_text"), toast());
        // The new password is then accepted where login takes a code.
        assertEquals(account.getLogin_id(), ApiRequests.loginWithMobile(app, number, "886", "login", "abc123").getResult().getLogin_id());
    }

    @Test
    public void recoverCodeIsShownRenewedOnceAndSaved() {
        CommonLoginBean guest = login(ApiRequests.bindDevice(app).getResult());
        // The recover code and reset time are stored locally before the screen reads them.
        AppInfo.saveRecoverCode(app, player().getRecover_code());
        AppInfo.saveResetTime(app, -1L);
        ActivityFunctionTabItem item = open(FragmentWatchRecover.class, null);
        assertEquals(player().getPlayer_id(), text(item, "ea_recover_uid"));
        assertEquals(player().getRecover_code(), text(item, "ea_recover_code"));

        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The first reset renews the code, shows it and saves it locally with a toast.
        click(item, "ea_recover_reset");
        answerPermissions(item);
        awaitRequests();
        String renewed = text(item, "ea_recover_code");
        assertFalse(renewed.equals(player().getRecover_code()));
        assertEquals(renewed, AppInfo.getRecoverCode(app));
        assertEquals(string("ea_base_code_saved"), toast());

        // A second reset is refused with a hint and leaves the renewed code in place.
        click(item, "ea_recover_reset");
        answerPermissions(item);
        assertEquals(string("ea_lib_reset_recover_hint"), toast());
        assertEquals(renewed, text(item, "ea_recover_code"));

        // Saving asks for storage and then closes the screen.
        click(item, "ea_recover_save");
        answerPermissions(item);
        assertTrue(item.isFinishing());
        assertNotNull(guest);
    }

    @Test
    public void deleteNeedsOkTypedThenRemovesThePlayer() throws Exception {
        googleAccount();
        String playerId = player().getPlayer_id();
        ActivityFunctionTabItem item = open(FragmentDeleteAccount.class, null);
        // The confirm button stays disabled until the input reads ok; spaced letters do not count,
        // while spaces around the word do not matter.
        assertFalse(view(item, "ea_create_ensure").isClickable());
        type(item, "ea_create_input", "O K");
        assertFalse(view(item, "ea_create_ensure").isClickable());
        type(item, "ea_create_input", " ok ");
        unthrottle();
        // Deleting finishes with a result code and one logout, and the server then answers a
        // delete of the same player with a different code.
        click(item, "ea_create_ensure");
        await("the delete", item::isFinishing);
        assertEquals(10015, shadowOf(item).getResultCode());
        assertEquals(List.of("logout"), game);
        assertEquals(2001, ApiRequests.deleteAccount(app, playerId).getCode());
    }

    @Test
    public void ordersPageTenAtATimeAndRefresh() throws Exception {
        googleAccount();
        // Twelve unpaid orders for the current player and server s1.
        for (int i = 0; i < 12; i++) {
            ApiRequests.createSdkOrder(app, player().getPlayer_id(), "s1", "r1", "cp" + i, "gem" + i, "{}", "990000", "USD");
        }
        ActivityFunctionTabItem item = Robolectric.buildActivity(ActivityFunctionTabItem.class,
                ActivityFunctionTabItem.createIntent(app, FragmentOrder.class, null)).setup().get();
        assertTrue(top(item) instanceof FragmentOrder);
        click(item, "tv_order_undone");
        awaitRequests();
        // The order screen keeps its two lists as fragments tagged with their class names; only
        // the chosen one is shown.
        Fragment undone = item.getFragmentManager().findFragmentByTag(FragmentOrderUnDone.class.getCanonicalName());
        Fragment done = item.getFragmentManager().findFragmentByTag(FragmentOrderDone.class.getCanonicalName());
        assertTrue(done.isHidden() && !undone.isHidden());
        // There are no paid orders, so the paid list shows its empty view.
        await("the empty paid list", () -> done.getView().findViewById(Prefs.getId(item, "ea_order_done_none_view")).getVisibility() == View.VISIBLE);

        ViewGroup list = undone.getView().findViewById(Prefs.getId(item, "ea_order_recycler_view"));
        // The first page holds ten orders plus a footer row, so 11 children; the footer shows its
        // loading layout.
        await("the first page", () -> list.getChildCount() == 11);
        View footer = list.getChildAt(10);
        assertEquals(View.VISIBLE, footer.findViewById(Prefs.getId(item, "ea_loading_layout")).getVisibility());
        list.scrollTo(0, 100000);
        // Scrolling to the bottom loads the remaining two orders, so 13 children, and the last row
        // says there is no more.
        await("the second page", () -> list.getChildCount() == 13);
        View last = list.getChildAt(12);
        assertEquals(View.VISIBLE, last.findViewById(Prefs.getId(item, "ea_load_no_more_layout")).getVisibility());
        assertEquals(string("ea_lib_order_state_un_pay_text"),
                ((TextView) list.getChildAt(0).findViewById(Prefs.getId(item, "ea_order_state"))).getText().toString());

        // A thirteenth order is added so the refresh has new data to load.
        ApiRequests.createSdkOrder(app, player().getPlayer_id(), "s1", "r1", "cp", "gem", "{}", "990000", "USD");
        list.scrollTo(0, 0);
        View pull = undone.getView().findViewById(Prefs.getId(item, "ea_order_swipe_refresh_layout"));
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 400 at the top of the list pulls the refresh layout down;
        // releasing it reloads from the first page, back to 11 children.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        await("the refreshed first page", () -> list.getChildCount() == 11);
    }

    @Test
    public void customServicePageCarriesThePlayerAndShowsErrors() {
        CommonLoginBean account = googleAccount();
        Activity page = Robolectric.buildActivity(ActivitySetting.class, ActivitySetting.createIntent(app, FragmentCustomService.class)).setup().get();
        WebView web = page.findViewById(Prefs.getId(page, "ea_fragment_custom_service_webview"));
        // The page URL carries the game id, player, login id and the role fields set in login.
        assertEquals(AppInfo.getCustomServiceUrl(app) + "?gameid=" + string("game_id") + "&playerId=" + player().getPlayer_id()
                + "&userId=" + account.getLogin_id() + "&serverId=s1&roleId=r1&roleName=Hero", shadowOf(web).getLastLoadedUrl());

        // a picker closed without a choice still answers the page
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> answer = answers::add;
        // Cancelling the chooser must still call the page back once, with null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answer, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        // a missing image leaves the page, a failed page shows the error
        shadowOf(web).getWebViewClient().onReceivedError(web, request("https://api.sdk.example/a.png", false), null);
        assertEquals(View.VISIBLE, web.getVisibility());
        // An error on the main frame hides the page and shows the error view; the close button
        // ends the activity.
        shadowOf(web).getWebViewClient().onReceivedError(web, request("https://api.sdk.example/faq.html", true), new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "offline";
            }
        });
        assertEquals(View.VISIBLE, page.findViewById(Prefs.getId(page, "ea_customer_service_error")).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        page.findViewById(Prefs.getId(page, "ea_pay_delete")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void panelOpensWithoutAnAccountWhilePhoneLoginIsOff() {
        // An empty LoginViewBean and no session account must still let the panel open on its grid.
        SdkSession.getInstance().setLoginViewBean(new LoginViewBean());
        ActivityFunctionTab tab = Robolectric.buildActivity(ActivityFunctionTab.class).setup().get();
        assertTrue(top(tab, "ea_tab_content") instanceof FragmentFunctionRecycle);
    }

    @Test
    public void reusedRowsDropTheMarksOfTheirLastRow() {
        Gson gson = new Gson();
        // The first player is the current one, so the first binding marks its row.
        List<PlayerBean> players = List.of(gson.fromJson("{player_id:'1'}", PlayerBean.class), gson.fromJson("{player_id:'2'}", PlayerBean.class));
        SdkSession.getInstance().setPlayerBean(players.get(0));
        AccountCareerAdapter careers = new AccountCareerAdapter(host, players);
        RecyclerView.ViewHolder row = careers.onCreateViewHolder(new FrameLayout(host), 1);
        // Binding the current player and then another player to the same holder must clear the
        // mark.
        careers.onBindViewHolder(row, 0);
        careers.onBindViewHolder(row, 1);
        assertNull(((ImageView) row.itemView.findViewById(Prefs.getId(app, "ea_third_line"))).getDrawable());

        // Binding a paid order and then an unpaid one to the same holder must reset the time field
        // to its plain label.
        OrderAdapter orders = new OrderAdapter(host, List.of(gson.fromJson("{status:'done'}", OrderBean.class), gson.fromJson("{status:'unpay'}", OrderBean.class)));
        row = orders.onCreateViewHolder(new FrameLayout(host), 1);
        orders.onBindViewHolder(row, 0);
        orders.onBindViewHolder(row, 1);
        assertEquals(string("ea_lib_order_time_text"), ((TextView) row.itemView.findViewById(Prefs.getId(app, "ea_order_time"))).getText().toString());
    }

    @Test
    public void announcementAndReadOnlyAgreementPages() {
        Activity page = Robolectric.buildActivity(ActivitySetting.class, ActivitySetting.createIntent(app, FragmentAnnouncement.class)).setup().get();
        WebView web = page.findViewById(Prefs.getId(page, "ea_fragment_announcement_webview"));
        // The announcement page loads its fixed URL.
        assertEquals("https://api.sdk.example/announcement.html", shadowOf(web).getLastLoadedUrl());

        AppInfo.setAgreeTime(app, "2026-01-02 03:04:05");
        Bundle onlyShow = new Bundle();
        onlyShow.putBoolean("extra_only_show", true);
        // With extra_only_show the agreement loads its read-only variant and shows a dialog with
        // the stored agree time formatted into its text.
        ActivityFunctionTabItem item = open(FragmentUserAgreement.class, onlyShow);
        WebView agreement = view(item, "ea_fragment_user_agreement_webview");
        assertEquals(AppInfo.getAgreementUrl(app) + "?type=setpage", shadowOf(agreement).getLastLoadedUrl());
        assertEquals(String.format(string("ea_lib_agree_watch_alert_text"), "2026-01-02 03:04:05"),
                shadowOf(dialog()).getMessage().toString());
    }
}
