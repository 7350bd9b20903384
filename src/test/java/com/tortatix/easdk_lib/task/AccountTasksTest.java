/*
 * Runs each account task on its own against the AccountServer and checks the session, AppInfo,
 * dialogs, toasts and callbacks it leaves behind. Results come through shared fields. login
 * receives the login callback's player id, token and failure marker. calls gathers one word per
 * callback, so both order and count can be asserted. Some tests override a task's request method
 * to feed it a crafted answer without touching the network. Phone numbers and third-party ids
 * carry the run suffix, so accounts left on the server by earlier runs never collide with this
 * run's accounts.
 */
package com.tortatix.easdk_lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.LocationBean;
import com.tortatix.easdk_base.bean.OrderBeanList;
import com.tortatix.easdk_base.bean.PlayerLoginResultBean;
import com.tortatix.easdk_base.bean.ResetRecoverBean;
import com.tortatix.easdk_base.bean.SdkConfigBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.bean.UpLoadAvatarBean;
import com.tortatix.easdk_base.net.BaseResultAsyncTaskTest;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.manager.UpdateManager;
import com.tortatix.easdk_lib.push.EASdkFirebaseMessagingService;
import com.tortatix.easdk_lib.ui.ActivityLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.AccountServer;

/**
 * The account tasks against the account server stand-in, started as the login and account
 * screens start them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {
    private Activity activity;
    /**
     * The singleton every task writes into; setUp clears it and resets its channel and option flag
     * by hand.
     */
    private final SdkSession session = SdkSession.getInstance();
    /**
     * Index 0 is the player id and index 1 the token from onLoginSuccess; index 2 becomes "fail"
     * on onLoginFail. Cancel is ignored.
     */
    private final String[] login = new String[3];
    /**
     * Each callback appends one word and a space, e.g. "fail no user unset ", so a whole-string
     * compare checks which callbacks fired and in what order.
     */
    private final StringBuilder calls = new StringBuilder();
    /**
     * Shared by the config tests: success appends "init " and failure appends "fail ".
     */
    private final IEASdkAPICallback.ISdkInitCallback initCallback = new IEASdkAPICallback.ISdkInitCallback() {
        @Override
        public void onInitSuccess() {
            calls.append("init ");
        }

        @Override
        public void onInitFail() {
            calls.append("fail ");
        }
    };
    /** Numbers and ids of this run: the stand-in may be one that outlives it. */
    private final String run = String.valueOf(10000000 + new Random().nextInt(90000000));

    @Before
    public void setUp() throws Exception {
        // Called before every test, unlike the once-per-class start in EASdkServerTest.
        AccountServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseResultAsyncTaskTest.resetToasts();
        session.clearSession();
        // clearSession is followed by explicit resets of the channel and option flag, because
        // tests assert on both.
        session.setChannel(null);
        session.setOptionEnabled(false);
        session.setLoginCallback(new IEASdkAPICallback.ISdkLoginCallback() {
            @Override
            public void onLoginSuccess(String playerId, String token) {
                login[0] = playerId;
                login[1] = token;
            }

            @Override
            public void onLoginFail() {
                login[2] = "fail";
            }

            @Override
            public void onLoginCancel() {
            }
        });
        // Gives the tasks the key the server checks; the tests that need no key or a bad key
        // overwrite it afterwards.
        AppInfo.setKey(activity, AccountServer.SIGN_KEY);
    }

    /**
     * Idles once before the first check, so callbacks that are already posted run even when the
     * condition would otherwise hold at once. Each pass fails once 20 seconds have passed, then
     * sleeps 10 ms and idles again.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String toastAfter(String previous) throws InterruptedException {
        // With previous null, any toast ends the wait; otherwise the text must differ from
        // previous, so the toast a test expects must differ from the one shown before it.
        await(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(previous));
        return ShadowToast.getTextOfLatestToast();
    }

    /** A guest login: its dialog's OK hands the player to the game. */
    private CommonLoginBean guestLogin() throws InterruptedException {
        // The latest dialog is recorded first, so the wait below ends only on a newly shown
        // dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Cleared so that a player id from an earlier login cannot end the second wait.
        login[0] = null;
        new GuestLoginTask(activity).execute();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> login[0] != null && session.isSessionReady());
        return session.getCommonLoginBean();
    }

    @Test
    public void configHandsOverTheSignKey() throws Exception {
        // With the key cleared first, the sign key found afterwards can only come from the config
        // answer.
        AppInfo.setKey(activity, null);
        new GetSdkConfigTask(activity, initCallback).execute();
        await(() -> calls.length() > 0);
        assertEquals("init ", calls.toString());
        assertEquals(AccountServer.SIGN_KEY, AppInfo.getSignKey(activity));
        assertEquals("https://api.sdk.example/v5/upload_avatar", AppInfo.getUploadUrl(activity));
        assertTrue(session.isOptionEnabled());
        assertTrue(session.isSdkInitialized());
    }

    @Test
    public void answersWithoutAResultFailOnceAndKeepTheSession() throws Exception {
        // a sign key the client cannot decrypt fails the init, and only that
        new GetSdkConfigTask(activity, initCallback) {
            @Override
            protected StandardBaseResult<SdkConfigBean> requestSdkConfig(Object... params) {
                // The answer has code 0 and a result whose key is one the client cannot decrypt;
                // the init callback must then report failure and nothing else.
                return new Gson().fromJson("{\"code\":0,\"result\":{\"key\":\"c2lnbi1rZXk=\"}}",
                        new TypeToken<StandardBaseResult<SdkConfigBean>>() { }.getType());
            }
        }.execute();
        await(() -> calls.length() > 0);
        assertEquals("fail ", calls.toString());

        // Planted so the user-info task below can be shown to leave the session's bean untouched;
        // the identity check uses == on this same object.
        CommonLoginBean kept = new Gson().fromJson("{\"login_id\":\"1\",\"player_list\":[{\"player_id\":\"2\"}]}", CommonLoginBean.class);
        session.setCommonLoginBean(kept);
        new GetUserInfoTask(activity, new GetUserInfoTask.UserInfoCallback() {
            @Override
            public void onSuccess(CommonLoginBean bean) {
                calls.append("user ");
            }

            @Override
            public void onError() {
                calls.append("no user ");
            }
        }) {
            @Override
            protected StandardBaseResult<CommonLoginBean> requestUserInfo(Object... params) {
                return new Gson().fromJson("{\"code\":0}", StandardBaseResult.class);
            }
        }.execute();
        // endsWith("user ") matches both "user " and "no user ", so the wait ends on either
        // callback; the exact string is checked next.
        await(() -> calls.toString().endsWith("user "));
        assertEquals("fail no user ", calls.toString());
        assertTrue(session.getCommonLoginBean() == kept);

        // Gets a code-0 answer with no result; the wait below checks only that the channel becomes
        // "au".
        new PhoneLoginTask(activity, null, "9" + run, "886", "bind", "123456", true, "ge", true) {
            @Override
            protected StandardBaseResult<CommonLoginBean> requestPhoneLogin(Object... params) {
                return new Gson().fromJson("{\"code\":0}", StandardBaseResult.class);
            }
        }.execute();
        await(() -> "au".equals(session.getChannel()));

        // the request that did not reach the server
        new UpdateProfileTask(activity, "1", null, "Neo", new UpdateProfileTask.SetInfoListener() {
            @Override
            public void onSuccess() {
                calls.append("set ");
            }

            @Override
            public void onFailure() {
                calls.append("unset ");
            }
        }) {
            @Override
            protected StandardBaseResult<Object> requestSetInfo(Object... params) {
                // An empty result object with no code set; the listener must then get onFailure.
                return new StandardBaseResult<>();
            }
        }.execute();
        // endsWith("set ") also matches "unset ", so the wait ends on either outcome before the
        // exact compare.
        await(() -> calls.toString().endsWith("set "));
        assertEquals("fail no user unset ", calls.toString());
    }

    @Test
    public void anUpdateIsFetchedWholeWhenTheRangeIsIgnoredAndAFailedOneSaysSo() throws Exception {
        // A file that already holds a few bytes, plus a saved total size of 100000, makes the task
        // resume with a range request.
        File apk = new File(UpdateManager.getApkDirectory(activity), "iwplay.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("partial".getBytes(StandardCharsets.UTF_8));
        }
        AppInfo.saveApkTotalSize(activity, 100000);
        // the stand-in answers a range with the whole file
        new ApkDownloadTask(activity, "https://api.sdk.example/game.apk").execute();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The file now starts with the server's body, so the old partial bytes were replaced
        // rather than appended to.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("<html>"));

        // A host that does not resolve: the task must show this toast and leave its dialog closed.
        new ApkDownloadTask(activity, "https://unknown-host.example/game.apk").execute();
        assertEquals("The new version was not installed.", toastAfter(null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceStateOpensTheLoginScreenOrFailsTheLogin() throws Exception {
        // With the agreement already shown, the device-state answer leads straight to
        // ActivityLogin and a login type of "none".
        AppInfo.setAgreementShow(activity, false);
        new GetDeviceStateTask(activity).execute();
        await(() -> session.getCommonLoginBean() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertEquals("none", session.getCommonLoginBean().getLogin_type());
        // unsigned (no key yet): the server refuses, the game hears of a failed login
        AppInfo.setKey(activity, "wrong");
        new GetDeviceStateTask(activity).execute();
        // The server's signature refusal appears as a toast, and the game's callback gets
        // onLoginFail.
        assertEquals("Signature check failed", toastAfter(null));
        await(() -> "fail".equals(login[2]));
    }

    @Test
    public void playerLoginOfAForeignPlayerIsRefused() throws Exception {
        CommonLoginBean guest = guestLogin();
        // Only the guest's login id is reused; player id "1" is not one of its players.
        session.clearSession();
        login[0] = null;
        CommonLoginBean other = new com.google.gson.Gson().fromJson(
                "{\"player_list\":[{\"player_id\":\"1\"}]}", CommonLoginBean.class);
        new PlayerLoginTask(activity, null, guest.getLogin_id(), "ge", other.getPlayer_list().get(0)).execute();
        // The current toast text is passed in, so the wait ends only on the new refusal message.
        assertEquals("This player is not in the account.", toastAfter(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isSessionReady());
    }

    @Test
    public void phoneLoginWithTheTemporaryPassword() throws Exception {
        new GetTempPasswordTask(activity, null, "9" + run, "886").execute();
        String sms = toastAfter(null);
        // The temporary password is seen only as a toast; it must be six digits.
        assertTrue(sms.matches("[0-9]{6}"));
        new PhoneLoginTask(activity, null, "9" + run, "886", "login", sms, false, null, false).execute();
        await(() -> login[0] != null);
        assertEquals("au", session.getChannel());
        assertEquals("au", session.getCommonLoginBean().getLogin_type());
        // the code is used up
        String before = ShadowToast.getTextOfLatestToast();
        // Reusing the same code must be refused, because the code can be used only once.
        new PhoneLoginTask(activity, null, "9" + run, "886", "login", sms, false, null, false).execute();
        assertEquals("The phone number or password is wrong.", toastAfter(before));

        // a guest binding the phone, which has a player already, adds its player there
        String guestPlayer = guestLogin().getPlayer_list().get(0).getPlayer_id();
        new GetTempPasswordTask(activity, null, "9" + run, "886").execute();
        sms = toastAfter(ShadowToast.getTextOfLatestToast());
        // Binding from a guest session to a phone that already has a player: the account ends up
        // with two players, and the guest's player comes second.
        new PhoneLoginTask(activity, null, "9" + run, "886", "bind", sms, true, "ge", false).execute();
        await(() -> session.getCommonLoginBean().getPlayer_list().size() == 2);
        assertEquals("au", session.getCommonLoginBean().getLogin_type());
        assertEquals(guestPlayer, session.getCommonLoginBean().getPlayer_list().get(1).getPlayer_id());
    }

    @Test
    public void thirdLoginThenBindToTheGuest() throws Exception {
        // A Google third-party login creates an account of its own and sets the channel to
        // "google".
        new ThirdLoginTask(activity, null, "g-" + run, "google", "", "tok", "", "a@b.example", "", "Ann").execute();
        await(() -> login[0] != null);
        assertEquals("google", session.getChannel());
        String googleAccount = session.getCommonLoginBean().getLogin_id();

        session.clearSession();
        CommonLoginBean guest = guestLogin();
        final CommonLoginBean[] bound = new CommonLoginBean[1];
        // Binds a Facebook id to the guest's login id. The bound bean lists it as the first
        // third-party entry, and the channel becomes "fb".
        new UserBindTask(activity, new UserBindTask.UserBindListener() {
            @Override
            public void onSuccess(CommonLoginBean bean) {
                bound[0] = bean;
            }

            @Override
            public void onError() {
                calls.append("error ");
            }
        }, guest.getLogin_id(), "ge", "fb-" + run, "fb", "Bo", "", "", "", false).execute();
        await(() -> bound[0] != null);
        assertEquals("fb-" + run, bound[0].getThirds().get(0).getThird_id());
        assertEquals("fb", session.getChannel());
        // facebook now logs into the guest's account
        login[0] = null;
        // Logging in with the same Facebook id now lands in the guest's account, not in a new one
        // or the Google one.
        new ThirdLoginTask(activity, null, "fb-" + run, "fb", "", "tok", "", "", "", "Bo").execute();
        await(() -> login[0] != null);
        assertEquals(guest.getLogin_id(), session.getCommonLoginBean().getLogin_id());
        assertNotEquals(googleAccount, guest.getLogin_id());
    }

    @Test
    public void recoverTheGuestAndResetItsCode() throws Exception {
        CommonLoginBean guest = guestLogin();
        String player = guest.getPlayer_list().get(0).getPlayer_id();
        String oldCode = guest.getPlayer_list().get(0).getRecover_code();
        final ResetRecoverBean[] reset = new ResetRecoverBean[1];
        // A reset must issue a recover code different from the one the guest was created with.
        new ResetRecoverTask(activity, bean -> reset[0] = bean, player).execute();
        await(() -> reset[0] != null);
        assertNotEquals(oldCode, reset[0].getRecover_code());

        String before = ShadowToast.getTextOfLatestToast();
        // The old code is refused once it has been reset.
        new PlayerRecoverTask(activity, null, player, oldCode).execute();
        assertEquals("The player ID or recover code is wrong.", toastAfter(before));
        final PlayerLoginResultBean[] recovered = new PlayerLoginResultBean[1];
        new PlayerRecoverTask(activity, bean -> recovered[0] = bean, player, reset[0].getRecover_code()).execute();
        await(() -> recovered[0] != null);
        assertEquals(player, recovered[0].getPlayer_id());
        // A successful recovery stores the new code in AppInfo.
        assertEquals(reset[0].getRecover_code(), AppInfo.getRecoverCode(activity));
    }

    @Test
    public void profileInfoNameAndRole() throws Exception {
        CommonLoginBean guest = guestLogin();
        UpdateProfileTask.SetInfoListener listener = new UpdateProfileTask.SetInfoListener() {
            @Override
            public void onSuccess() {
                calls.append("set ");
            }

            @Override
            public void onFailure() {
                calls.append("error ");
            }
        };
        new UpdateProfileTask(activity, guest.getLogin_id(), "https://api.sdk.example/avatar/0.png", null, listener).execute();
        // The first update sets only the avatar; the wait ends on its callback.
        await(() -> calls.length() > 0);
        // a field left null is not sent, so the avatar stays
        new UpdateProfileTask(activity, guest.getLogin_id(), null, "Neo", listener).execute();
        // One "set " is 4 characters, so a length above 4 means the second callback has fired too.
        await(() -> calls.length() > 4);
        final CommonLoginBean[] user = new CommonLoginBean[1];
        new GetUserInfoTask(activity, new GetUserInfoTask.UserInfoCallback() {
            @Override
            public void onSuccess(CommonLoginBean bean) {
                user[0] = bean;
            }

            @Override
            public void onError() {
                calls.append("error ");
            }
        }).execute();
        await(() -> user[0] != null);
        assertEquals("set set ", calls.toString());
        assertEquals("Neo", user[0].getUsername());
        assertEquals("https://api.sdk.example/avatar/0.png", user[0].getAvatar());

        // a token Firebase hands the app's push service goes out with the next role report
        Robolectric.setupService(EASdkFirebaseMessagingService.class).onNewToken("tok-" + run);
        new SetInfoTask(activity, "s1", "Server 1", "r1", "Rex", "10", "0").execute();
        await(() -> session.getRoleInfoBean() != null);
        assertEquals("Rex", session.getRoleInfoBean().getGame_role_name());
        assertTrue(AccountServer.roleReport(session.getPlayerBean().getPlayer_id()).contains("\"push_token\":\"tok-" + run + "\""));
    }

    @Test
    public void passwordPhoneLocationsAndOrders() throws Exception {
        // Creates a fresh phone account from the temporary password; its login id is the target of
        // the password changes below.
        new GetTempPasswordTask(activity, null, "7" + run, "852").execute();
        String sms = toastAfter(null);
        new PhoneLoginTask(activity, null, "7" + run, "852", "login", sms, false, null, false).execute();
        await(() -> login[0] != null);
        String loginId = session.getCommonLoginBean().getLogin_id();

        ChangePasswordTask.ChangePasswordCallback passwordCallback = new ChangePasswordTask.ChangePasswordCallback() {
            @Override
            public void onSuccess() {
                calls.append("changed ");
            }

            @Override
            public void onError() {
                calls.append("refused ");
            }
        };
        // A null old password must be accepted here, and a wrong old password refused below.
        new ChangePasswordTask(activity, passwordCallback, null, "pw1", loginId).execute();
        await(() -> calls.length() > 0);
        new ChangePasswordTask(activity, passwordCallback, "not-pw1", "pw2", loginId).execute();
        // "changed refused " splits on spaces into two words, because the trailing empty part is
        // dropped, so the length reaches 2 only after both callbacks.
        await(() -> calls.toString().split(" ").length == 2);
        assertEquals("changed refused ", calls.toString());

        GetVerificationCodeTask.VerificationCodeCallback sent = new GetVerificationCodeTask.VerificationCodeCallback() {
            @Override
            public void onSuccess() {
                calls.append("sent ");
            }

            @Override
            public void onError() {
                calls.append("unsent ");
            }
        };
        // Codes go to both the old and the new number; ChangePhoneTask then reads each one back
        // from the server by country code and number.
        new GetVerificationCodeTask(activity, "852", "7" + run, sent).execute();
        new GetVerificationCodeTask(activity, "852", "8" + run, sent).execute();
        await(() -> calls.toString().endsWith("sent sent "));
        final String[] changed = new String[1];
        new ChangePhoneTask(activity, "7" + run, "852", AccountServer.sentCode("852", "7" + run), "8" + run,
                "852", AccountServer.sentCode("852", "8" + run), new ChangePhoneTask.ChangePhoneCallback() {
            @Override
            public void onSuccess() {
                changed[0] = "ok";
            }

            @Override
            public void onFail(boolean isAlert) {
                changed[0] = "fail " + isAlert;
            }
        }).execute();
        await(() -> changed[0] != null);
        assertEquals("ok", changed[0]);

        final List<?>[] lists = new List<?>[2];
        new GetLocationsTask(activity, new GetLocationsTask.LocationsCallback() {
            @Override
            public void onSuccess(List<LocationBean> locations) {
                lists[0] = locations;
            }

            @Override
            public void onError() {
            }
        }).execute();
        // login[0] is the player id from the phone login; a fresh account must have an empty order
        // list.
        new GetOrderTask(activity, login[0], "10", "s1", "r1", "done", "{}", new GetOrderTask.OrderCallback() {
            @Override
            public void onSuccess(OrderBeanList orderBeanList) {
                lists[1] = orderBeanList.getOrder_list();
            }

            @Override
            public void onError() {
            }
        }).execute();
        await(() -> lists[0] != null && lists[1] != null);
        // The first location must be the one with number "886".
        assertEquals("886", ((LocationBean) lists[0].get(0)).getNum());
        assertTrue(lists[1].isEmpty());
    }

    @Test
    public void avatarUploadAndANetworkFailure() throws Exception {
        guestLogin();
        File image = new File(activity.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The bytes begin with the PNG signature and are followed by a few filler bytes.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        HashMap<String, File> files = new HashMap<>();
        files.put("avatar", image);
        final String[] url = new String[1];
        UploadAvatarTask.UploadAvatarListener listener = new UploadAvatarTask.UploadAvatarListener() {
            @Override
            public void onError() {
                url[0] = "error";
            }

            @Override
            public void onSuccess(StandardBaseResult<UpLoadAvatarBean> result) {
                url[0] = result.getResult().getImgId();
            }
        };
        // The upload goes to whatever URL is stored in AppInfo, so changing it switches the target
        // host.
        AppInfo.setUploadUrl(activity, "https://api.sdk.example/v5/upload_avatar");
        new UploadAvatarTask(activity, files, listener).execute();
        await(() -> url[0] != null);
        // The returned image id must be an avatar URL on the server with a numeric PNG name.
        assertTrue(url[0], url[0].matches("https://api\\.sdk\\.example/avatar/[0-9]+\\.png"));
        // a host that does not resolve
        url[0] = null;
        // A host that does not resolve must reach onError, which sets url[0] to "error".
        AppInfo.setUploadUrl(activity, "https://unknown-host.example/upload");
        new UploadAvatarTask(activity, files, listener).execute();
        await(() -> url[0] != null);
        assertEquals("error", url[0]);
    }
}
