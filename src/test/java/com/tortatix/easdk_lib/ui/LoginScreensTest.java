/*
 * Drives the SDK's login screens through Robolectric the way a player would, with each
 * ActivityLogin opened on one starting fragment and its views found by resource name inside
 * whichever fragment is on top. Every test starts from setUp, which starts a fresh SDK session
 * against the AccountServer and records each login callback as a line in the game list. The tests
 * then compare that list, the top fragment, toasts and dialogs with what the screen should have
 * done. The static helpers are shared with PersonalCenterTest. Several waits go through await,
 * which polls until a condition holds, because server replies arrive off the main thread.
 */
package com.tortatix.easdk_lib.ui;

import static com.tortatix.easdk_lib.EASdkPlatformTest.unthrottle;
import static com.tortatix.easdk_lib.EASdkServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.permission.PermissionSupportActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;

/**
 * The login screens driven as a person would, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * The Robolectric application, used for resource lookups and as the context for direct
     * ApiRequests calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the game was told, in order. */
    private final List<String> game = new ArrayList<>();
    /**
     * A bare activity that exists only so the SDK has an activity to be initialised with.
     */
    private Activity host;

    /**
     * Runs once before any test in the class, so the server is already up when setUp's init
     * request goes out.
     */
    @BeforeClass
    public static void server() {
        AccountServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, which initEASdk needs
        // before it is called.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(host);
        // Each callback appends one entry, so a callback that fires twice or a wrong one shows up
        // as an extra or different list element rather than passing silently.
        SdkSession.getInstance().setLoginCallback(new IEASdkAPICallback.ISdkLoginCallback() {
            public void onLoginSuccess(String playerId, String token) {
                game.add("login " + playerId);
            }

            public void onLoginFail() {
                game.add("fail");
            }

            public void onLoginCancel() {
                game.add("cancel");
            }
        });
    }

    /** A fresh session on the SDK initialised against the account server stand-in. */
    static void initSdk(Activity host) throws Exception {
        // SdkSession is a singleton shared by every test and by PersonalCenterTest, so the
        // previous test's account and callbacks are cleared before init.
        SdkSession.getInstance().clearSession();
        unthrottle();
        // A one-element array lets the anonymous callback write a result: 0 means no answer yet, 1
        // success, 2 failure; the await below loops while it is 0, and the assert fails setup if
        // onInitFail answered.
        final int[] init = {0};
        EASdkPlatform.getInstance().initEASdk(host, PayKind.Google, new IEASdkAPICallback.ISdkInitCallback() {
            public void onInitSuccess() {
                init[0] = 1;
            }

            public void onInitFail() {
                init[0] = 2;
            }
        });
        await("init", () -> init[0] != 0);
        assertEquals(1, init[0]);
        // Called again after init has succeeded, as well as before it, so the init request does
        // not affect the requests the test makes next.
        unthrottle();
    }

    /**
     * Runs everything queued on the main looper, so work posted by a click, a transaction or a
     * callback has finished before the next assertion reads the screen.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the requests that show the loading spinner are answered. */
    static void awaitRequests() {
        // Holds both when no dialog has ever been shown and when the latest one has been
        // dismissed; the loading spinner is a dialog that stays up while its request is in flight.
        await("the server", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The wait ends at the first entry, and the equality then requires that entry to be the only
     * one, so a second callback arriving in the same window fails the check.
     */
    private void awaitGame(String expected) {
        await(expected, () -> !game.isEmpty());
        assertEquals(List.of(expected), game);
    }

    /**
     * Each call builds a new ActivityLogin whose intent names the fragment it opens on.
     */
    private ActivityLogin open(Class<? extends Fragment> screen) {
        return Robolectric.buildActivity(ActivityLogin.class, ActivityLogin.createIntent(app, screen)).setup().get();
    }

    /**
     * Clicks commit fragment transactions asynchronously, so the looper is idled and pending
     * transactions are run before the fragment in item_content is read.
     */
    static Fragment top(Activity activity) {
        idle();
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(Prefs.getId(activity, "item_content"));
    }

    /**
     * The lookup runs only inside the top fragment's view, so an id that also exists on a screen
     * below it is never matched; V is inferred from the assignment, and a wrong target type fails
     * with a ClassCastException at the caller.
     */
    static <V extends View> V view(Activity activity, String id) {
        return top(activity).getView().findViewById(Prefs.getId(activity, id));
    }

    /**
     * Sets the text directly without key events, replacing whatever the field held before.
     */
    static void type(Activity activity, String id, String text) {
        EditText edit = view(activity, id);
        edit.setText(text);
    }

    /**
     * performClick returns true only when a click listener is attached, so a view that ignores
     * taps fails here with its id as the message.
     */
    static void click(Activity activity, String id) {
        assertTrue(id, view(activity, id).performClick());
        idle();
    }

    private String string(String name) {
        return Prefs.getString(app, name);
    }

    /**
     * Returns the text of the most recent toast shown in this test, so a step that shows no new
     * toast leaves the previous text in place.
     */
    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Null when no alert dialog has been shown yet.
     */
    static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The argument is one of the AlertDialog.BUTTON_* constants; idling afterwards lets the
     * button's handler finish.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Storage is allowed; the permission screen that the login opened answers at once. */
    private void allowStorage(Activity activity) {
        // The login starts the permission screen as an ordinary activity; building it with the
        // same intent runs its request, which answers at once because the caller granted the
        // permission beforehand.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionSupportActivity.class.getName(), asked.getComponent().getClassName());
        Robolectric.buildActivity(PermissionSupportActivity.class, asked).setup();
    }

    private CommonLoginBean thirdAccount(String name) {
        // Appending System.nanoTime() gives each call a new third-party id, so the server creates
        // a fresh account instead of returning an earlier one.
        return ApiRequests.thirdPartyLogin(app, name + System.nanoTime(), "google", "", "t", "", "", "", name).getResult();
    }

    /** An account of two players whose second player is its own. */
    private CommonLoginBean twoPlayers() {
        // The other account's first player is inserted at index 0, so this account's own player
        // moves to index 1; for example the list becomes [other's player, own player].
        CommonLoginBean bean = thirdAccount("Ann");
        bean.getPlayer_list().add(0, thirdAccount("Bob").getPlayer_list().get(0));
        SdkSession.getInstance().setCommonLoginBean(bean);
        return bean;
    }

    @Test
    public void agreementIgnoresBackAndCancelFailsTheLogin() {
        ActivityLogin cancel = open(FragmentUserAgreement.class);
        // The agreement screen swallows back, so the activity stays open.
        cancel.onBackPressed();
        assertFalse("back is ignored", cancel.isFinishing());
        WebView page = view(cancel, "ea_fragment_user_agreement_webview");
        // Calling the client directly stands in for the page navigating to its cancel link; the
        // login must then fail and the activity close.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppInfo.getAgreementUrl(app) + "?cancel");
        assertEquals(List.of("fail"), game);
        assertTrue(cancel.isFinishing());
    }

    @Test
    public void agreementLoadErrorsOfferReloadThenRetryOrSkip() {
        ActivityLogin agree = open(FragmentUserAgreement.class);
        WebView page = view(agree, "ea_fragment_user_agreement_webview");
        // The first load error for the agreement page reveals the reload button, and tapping it
        // hides the button again while the page reloads.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", AppInfo.getAgreementUrl(app));
        assertEquals(View.VISIBLE, view(agree, "ea_agreement_reload_btn").getVisibility());
        click(agree, "ea_agreement_reload_btn");
        assertEquals(View.GONE, view(agree, "ea_agreement_reload_btn").getVisibility());

        // A second error after a reload brings up the failure dialog, whose neutral button moves
        // on to the start screen without agreeing.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", AppInfo.getAgreementUrl(app));
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(top(agree) instanceof FragmentStartLogin);
    }

    /** A request for the URL: the page itself, opened by a tap, or else one of its resources. */
    static WebResourceRequest request(String url, boolean page) {
        return (WebResourceRequest) Proxy.newProxyInstance(LoginScreensTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getReturnType() == boolean.class ? page : null);
    }

    @Test
    public void agreementResourcesNeitherAgreeNorFailAndATappedAgreeDoes() {
        // Without a login callback the failure path must still work without one to call.
        SdkSession.getInstance().setLoginCallback(null);
        ActivityLogin agree = open(FragmentUserAgreement.class);
        WebView page = view(agree, "ea_fragment_user_agreement_webview");
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Neither a resource load nor an HTTP error on a resource may change the screen or reveal
        // the reload button.
        client.shouldInterceptRequest(page, request("https://api.sdk.example/agree.png", false));
        client.onReceivedHttpError(page, request("https://api.sdk.example/favicon.ico", false), null);
        assertTrue(top(agree) instanceof FragmentUserAgreement);
        assertEquals(View.GONE, view(agree, "ea_agreement_reload_btn").getVisibility());
        // without a login callback, cancel in the failure dialog still closes the screen
        client.onReceivedError(page, -2, "offline", AppInfo.getAgreementUrl(app));
        client.onReceivedError(page, -2, "offline", AppInfo.getAgreementUrl(app));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(agree.isFinishing());

        ActivityLogin form = open(FragmentUserAgreement.class);
        page = view(form, "ea_fragment_user_agreement_webview");
        // A main-frame request to the agree link advances to the start screen.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, request(AppInfo.getAgreementUrl(app) + "?agree", true));
        assertTrue(top(form) instanceof FragmentStartLogin);
    }

    @Test
    public void blockedAccountShowsTheServerTips() {
        // A login state of ban with a server tip, and no players, is parsed straight into the
        // session.
        SdkSession.getInstance().setCommonLoginBean(new com.google.gson.Gson().fromJson(
                "{\"login_type\":\"ge\",\"login_state\":\"ban\",\"login_tips\":\"Closed for now\",\"player_list\":[]}", CommonLoginBean.class));
        ActivityLogin login = open(FragmentStartLogin.class);
        // Tapping the avatar shows the server's tip in a dialog and tells the game nothing.
        click(login, "ea_login_view_avatar");
        assertEquals("Closed for now", shadowOf(dialog()).getMessage().toString());
        assertTrue(game.isEmpty());
    }

    @Test
    public void choosingAPlayerLogsThatPlayerIn() {
        // The session holds two players and the player strip shows one child per player; child 1
        // is the account's own player.
        CommonLoginBean bean = twoPlayers();
        ActivityLogin login = open(FragmentStartLogin.class);
        ViewGroup strip = view(login, "ea_player_select_layout");
        assertEquals(View.VISIBLE, view(login, "ea_player_select_layout_view").getVisibility());
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).performClick();
        awaitGame("login " + bean.getPlayer_list().get(1).getPlayer_id());
        assertTrue(login.isFinishing());

        game.clear();
        // The select-player screen lists the same players, and its row 1 logs in the same player
        // again.
        ActivityLogin select = open(FragmentSelectPlayer.class);
        ViewGroup rows = view(select, "ea_select_player_layout");
        rows.getChildAt(1).performClick();
        awaitGame("login " + bean.getPlayer_list().get(1).getPlayer_id());
    }

    @Test
    public void googleAndFacebookLoginsWithACancelAndAnError() {
        // The device state stands in as the session account, so the start screen opens without a
        // logged-in third-party account.
        SdkSession.getInstance().setCommonLoginBean(ApiRequests.getDeviceState(app).getResult());
        ActivityLogin login = open(FragmentStartLogin.class);
        click(login, "ea_user_login_facebook");
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled result from the first provider shows its cancel toast.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(string("ea_lib_facebook_login_cancel_text"), toast());
        click(login, "ea_user_login_google");
        // A cancelled result from the other provider shows its error text instead of a cancel
        // text.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(string("ea_lib_google_login_error_text"), toast());

        click(login, "ea_user_login_google");
        asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(10001, asked.requestCode);
        // The extras carry a unique id so the server creates a new account; once it answers, the
        // session account's type and first player must match the single login entry.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("id", "g-" + System.nanoTime())
                .putExtra("displayName", "Gina").putExtra("email", "gina@mail.example").putExtra("idToken", "token"));
        await("the login", () -> !game.isEmpty());
        CommonLoginBean account = SdkSession.getInstance().getCommonLoginBean();
        assertEquals("google", account.getLogin_type());
        assertEquals(List.of("login " + account.getPlayer_list().get(0).getPlayer_id()), game);

        game.clear();
        login = open(FragmentStartLogin.class);
        click(login, "ea_user_login_facebook");
        // This provider returns its token, user id, name and picture in extras, and the name and
        // picture must reach the session account unchanged.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "t2").putExtra("user_id", "f-" + System.nanoTime())
                .putExtra("name", "Bob").putExtra("picture", "https://graph.example/f1.png"));
        await("the login", () -> !game.isEmpty());
        account = SdkSession.getInstance().getCommonLoginBean();
        assertEquals("fb", account.getLogin_type());
        assertEquals("Bob", account.getUsername());
        assertEquals("https://graph.example/f1.png", account.getAvatar());
        assertEquals(List.of("login " + account.getPlayer_list().get(0).getPlayer_id()), game);
    }

    @Test
    public void guestBindsGoogleAndGoesOnAsTheSamePlayer() {
        // A device-bound guest account, whose only player is the one the game expects after
        // binding.
        CommonLoginBean guest = ApiRequests.bindDevice(app).getResult();
        SdkSession.getInstance().setCommonLoginBean(guest);
        ActivityLogin login = open(FragmentStartLogin.class);
        click(login, "ea_user_login_google");
        // For a guest, the provider button first asks whether to bind, and the positive button
        // continues to the provider.
        assertEquals(string("ea_lib_guide_to_bind_text"), shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("id", "g-" + System.nanoTime())
                .putExtra("displayName", "Gina").putExtra("email", "gina@mail.example").putExtra("idToken", "token"));

        // Binding keeps the guest's player and login id and changes only the login type.
        awaitGame("login " + guest.getPlayer_list().get(0).getPlayer_id());
        assertEquals("google", SdkSession.getInstance().getCommonLoginBean().getLogin_type());
        assertEquals(guest.getLogin_id(), SdkSession.getInstance().getCommonLoginBean().getLogin_id());
    }

    /** Types the number and asks for a code; the stand-in's code shows as a toast. */
    private String askCode(Activity activity, String number) {
        type(activity, "ea_input_phone_num", number);
        click(activity, "ea_get_password");
        awaitRequests();
        return toast();
    }

    @Test
    public void phoneLoginChecksTheInputPicksThePrefixAndCountsDown() {
        SdkSession.getInstance().setCommonLoginBean(ApiRequests.getDeviceState(app).getResult());
        ActivityLogin login = open(FragmentStartLogin.class);
        click(login, "ea_user_login_phone");
        assertTrue(top(login) instanceof FragmentPhoneLogin);
        awaitRequests();

        // A two-digit number is refused with the phone error toast before any code is requested.
        assertEquals(string("ea_lib_phone_error_text"), askCode(login, "12"));
        // The prefix picker is a popup; choosing its second row closes it and writes that row's
        // prefix into the code field.
        click(login, "ea_get_phone_layout");
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        ViewGroup list = picker.getContentView().findViewById(Prefs.getId(app, "ea_phone_prefix_recycler"));
        list.getChildAt(1).performClick();
        assertFalse(picker.isShowing());
        assertEquals("852", ((TextView) view(login, "ea_get_phone_code")).getText().toString());

        // nanoTime % 100000000 lies between 0 and 99999999, and adding 900000000 gives nine digits
        // starting with 9; for example a remainder of 56789012 gives 956789012, a number the
        // server is unlikely to have seen.
        String number = String.valueOf(System.nanoTime() % 100000000L + 900000000L);
        String code = askCode(login, number);
        TextView getCode = view(login, "ea_get_password");
        // Right after a code is sent the button shows a countdown and stops taking taps.
        assertEquals("59 s", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        // Advancing the main looper's clock past the countdown restores the button's text and
        // makes it clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(string("ea_lib_phone_get_pass_again_text"), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // A password that is not a valid code is refused locally with the password error toast.
        type(login, "ea_input_password", "ab!");
        click(login, "ea_phone_login_post");
        assertEquals(string("ea_lib_password_error_text"), toast());
        type(login, "ea_input_password", code);
        // the person goes back before the server answers
        view(login, "ea_phone_login_post").performClick();
        login.onBackPressed();
        await("the login", () -> !game.isEmpty());
        assertEquals("au", SdkSession.getInstance().getCommonLoginBean().getLogin_type());
        assertTrue(login.isFinishing());
    }

    @Test
    public void bindScreenBindsAPhoneAndHandsTheResultBack() {
        CommonLoginBean guest = ApiRequests.bindDevice(app).getResult();
        SdkSession.getInstance().setCommonLoginBean(guest);
        SdkSession.getInstance().setPlayerBean(guest.getPlayer_list().get(0));
        // The bind screen's phone icon opens the phone login screen in bind mode.
        ActivityLogin bind = open(FragmentUserBind.class);
        click(bind, "ea_bind_au_icon");
        assertTrue(top(bind) instanceof FragmentPhoneLogin);
        awaitRequests();
        String code = askCode(bind, String.valueOf(System.nanoTime() % 100000000L + 900000000L));
        type(bind, "ea_input_password", code);
        click(bind, "ea_phone_login_post");

        // Binding finishes the activity with a result code, and reports no login to the game.
        await("the bind", () -> bind.isFinishing());
        assertEquals(10015, shadowOf(bind).getResultCode());
        assertEquals("au", SdkSession.getInstance().getCommonLoginBean().getLogin_type());
        assertEquals(guest.getLogin_id(), SdkSession.getInstance().getCommonLoginBean().getLogin_id());
        assertTrue(game.isEmpty());
    }

    @Test
    public void findGuestChecksTheFieldsAndRecoversTheAccount() {
        // The lost account is created first; the session then holds a separate device state, so
        // recovery has to bring the lost player back.
        CommonLoginBean lost = ApiRequests.bindDevice(app).getResult();
        SdkSession.getInstance().setCommonLoginBean(ApiRequests.getDeviceState(app).getResult());
        ActivityLogin login = open(FragmentStartLogin.class);
        click(login, "ea_find_guest");
        assertTrue(top(login) instanceof FragmentFindGuest);

        // The fields are checked in order: empty id, non-numeric id, missing code, then
        // non-numeric code, each with its own toast.
        click(login, "ea_find_guest_ensure");
        assertEquals(string("ea_recover_code_num_hint_text"), toast());
        type(login, "ea_player_id", "12a");
        click(login, "ea_find_guest_ensure");
        assertEquals(string("ea_lib_error_player_id_not_num_text"), toast());
        type(login, "ea_player_id", lost.getPlayer_list().get(0).getPlayer_id());
        click(login, "ea_find_guest_ensure");
        assertEquals(string("ea_recover_code_player_id_hint_text"), toast());
        type(login, "ea_code", "x1");
        click(login, "ea_find_guest_ensure");
        assertEquals(string("ea_lib_error_player_code_not_num_text"), toast());

        // Granting the permission before the tap lets the permission screen answer at once inside
        // allowStorage.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        type(login, "ea_code", lost.getPlayer_list().get(0).getRecover_code());
        click(login, "ea_find_guest_ensure");
        allowStorage(login);
        // The found dialog appears only after the recovery request returns, so it is awaited
        // rather than read directly.
        await("the found dialog", () -> dialog() != null && dialog().isShowing());
        assertEquals(string("ea_lib_recover_code_other_mind"), shadowOf(dialog()).getMessage().toString());
        // The negative button logs in the recovered player and closes the screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("login " + lost.getPlayer_list().get(0).getPlayer_id()), game);
        assertTrue(login.isFinishing());
    }

    @Test
    public void debugButtonSwitchesDebugModeAndShowsTheVersion() {
        ActivityLogin login = open(FragmentStartLogin.class);
        View debug = view(login, "ea_client_debug");
        // Nine taps are not enough; the tenth turns debug mode on and shows its toast.
        for (int i = 0; i < 9; i++) {
            debug.performClick();
        }
        assertFalse(AppInfo.isDebugMode(app));
        debug.performClick();
        assertEquals("debug模式已开启,请重启app。", toast());
        assertTrue(AppInfo.isDebugMode(app));
        // A long press shows the SDK version in a toast.
        debug.performLongClick();
        assertEquals("SDK Version is: 5.5.3", toast());
    }

    @Test
    public void backClosesTheUpperScreenThenCancelsTheLogin() {
        ActivityLogin login = open(FragmentStartLogin.class);
        click(login, "ea_find_guest");
        assertTrue(top(login) instanceof FragmentFindGuest);
        // The first back pops the find-guest screen and returns to the start screen; only the
        // second one cancels the login and closes the activity.
        login.onBackPressed();
        assertTrue(top(login) instanceof FragmentStartLogin);
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertEquals(List.of("cancel"), game);
        assertTrue(login.isFinishing());
    }
}
