/*
 * Drives MainActivity and the game shell's static state through Robolectric. The engine writes
 * each call it receives as a tab-separated line into the file named by the engine.log property.
 * The engine.update property shapes what the update checks return. reset() clears statics between
 * tests. pump() advances the main looper and the clock, until() polls in fake time, gl() runs work
 * on the GL thread, and answerPermissions() plays the system's reply. The tests cover storage and
 * microphone permissions, copying resources, resource, code and forced updates, media downloads,
 * sound effects, input, engine service calls and the exit dialog.
 */
package shell.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.yttljgjb.MainActivity;
import com.brimemex.yttljgjb.application.INTLYttljApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import shell.game3d.lib.Game3dSound;
import shell.jni.C2Java;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.support.UpdateRelatedEnum;

/** The game shell as MainActivity joins it, on the native engine stand-in (stubs/native/engine.c). */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /**
     * Both storage permissions, which are requested and granted together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The engine's call record for the current test; engine() reads it.
     */
    private static File log;
    /**
     * Kept so that tests can drive the lifecycle of the last launched activity, for example
     * returning from the settings app.
     */
    private static ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Clears the statics the last test's activity left behind and gives the engine a fresh record. */
    public static void reset() throws Exception {
        // Each test gets a new log file, so the engine() checks see only this test's calls.
        log = File.createTempFile("engine", ".log");
        System.setProperty("engine.log", log.getPath());
        // Clearing GameManager's singleton through reflection makes getInstance() build a new one
        // for the new activity, not reuse the previous test's.
        Field instance = GameManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // Every game status is moved back to its START stage; tests such as
        // cdnMediaIsDownloadedBeforeTheUpdateCheck read these stages.
        for (GameManager.GameStatus status : GameManager.GameStatus.values()) status.changeStage(GameContext.START);
        GameContext.GAME_STATUS = GameManager.GameStatus.INIT;
        GameContext.UPDATE_TYPE = UpdateRelatedEnum.UPDATE_NONE;
        GameContext.CAN_INIT_GAME = false;
        GameContext.CAN_RENDER_FRAME = true;
        GameContext.NEED_SHOW_ANNOUNCEMENT = false;
        GameContext.VIDEO_VIEW = null;
        GameWelcomeView.NEED_COPY_RES = false;
        C2Java.lockThread = false;
        C2Java.MEDIA_START_TIME = 0;
        // Registers external storage as having 1,048,576 blocks in total, free and available, so
        // storage size queries do not return zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        // Only some tests set the update property; clearing it keeps the next test on the default
        // answers.
        System.clearProperty("engine.update");
    }

    // ---- helpers ----

    public static String engine() {
        try {
            // Reads the whole record as UTF-8. The IOException is rethrown unchecked so engine()
            // can be used inside lambdas.
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets ms pass on the main looper; the loading screen re-posts a task with no delay, so each
        step runs a bounded number of due tasks. */
    public static void pump(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop runs once for every 10 ms up to and including ms; pump(50) makes 6 steps and
        // moves the clock 60 ms. Each step runs at most 200 due tasks, so a task that re-posts
        // itself cannot keep the loop from moving on.
        for (long t = 0; t <= ms; t += 10) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 s of real time. Each round pumps 20 ms of fake time and sleeps 2 ms
        // so worker threads can progress. The final assert reports a timeout as a test failure.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            pump(20);
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    public static void gl(Runnable r) throws InterruptedException {
        // Waits up to 10 s for the task to run on the GL thread. Tests pass an empty runnable to
        // wait until the GL thread reaches it.
        CountDownLatch done = new CountDownLatch(1);
        GameManager.getInstance().runOnGLThread(() -> {
            r.run();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void frame() throws InterruptedException {
        // Draws one frame on the GL thread, passing null for the GL object; the engine is started
        // from a frame once CAN_INIT_GAME is set.
        gl(() -> GameManager.getInstance().mGLSurfaceView.getRenderer().onDrawFrame(null));
    }

    public static MainActivity launch(boolean granted) {
        // Permissions are granted before the activity is built, so its startup check finds them.
        if (granted) shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Window focus is given because setup() alone does not report it.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** Answers the system's permission dialog the way the system does. */
    private static void answerPermissions(MainActivity activity, boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = shadowOf(app).getNextStartedActivity();
        // The activity's permission request shows up as a started intent that carries the names.
        // The reply goes back through receiveResult, with -1 (PERMISSION_DENIED) for each name
        // when denied.
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (allow) shadowOf(app).grantPermissions(names);
        int[] results = new int[names.length];
        if (!allow) java.util.Arrays.fill(results, -1);
        shadowOf(activity).receiveResult(request, MainActivity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // A short pump runs whatever the activity posted in reaction to the result.
        pump(10);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Pumping after the click lets the dialog's action and any next dialog appear before the
        // test looks.
        pump(50);
    }

    private static String shownText(String idName) {
        // Finds a view by its resource id name in the activity that the shell keeps in
        // GameContext.CONTEXT.
        MainActivity a = (MainActivity) GameContext.CONTEXT;
        return ((TextView) a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()))).getText().toString();
    }

    /** Launches with storage allowed and waits through the loading screen to the engine's start. */
    private MainActivity startGame() throws Exception {
        MainActivity activity = launch(true);
        // Once loading sets CAN_INIT_GAME, a single frame starts the engine, as
        // firstStartAsksForStorageCopiesResourcesAndStartsTheEngine shows.
        until(() -> GameContext.CAN_INIT_GAME);
        frame();
        return activity;
    }

    // ---- jobs ----

    @Test
    public void firstStartAsksForStorageCopiesResourcesAndStartsTheEngine() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof INTLYttljApplication);
        // Without storage permission, launching shows the shell's explaining dialog before any
        // system request.
        MainActivity activity = launch(false);
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button makes the activity request storage with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerPermissions(activity, true);

        // The loading screen takes fake time to get through its steps, so 2500 ms are pumped
        // before polling.
        pump(2500);
        until(() -> GameContext.CAN_INIT_GAME);
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "version.xml").exists());
        // After the copy, the stored resource version is 14 and version.xml sits in the resource
        // folder.
        assertEquals(14, GameContext.SHELL_SP.getInt("versionNum", 0));
        assertEquals(AppUtil.getTextString("progress_engine_init"), shownText("tipText"));
        assertTrue(GameContext.WIDTH >= GameContext.HEIGHT);
        assertNotNull(Game3dSound.mSoundPool);

        frame();
        assertTrue(engine().contains("initGame\t" + GameContext.WIDTH + "\t" + GameContext.HEIGHT));
        assertTrue(GameManager.onGoing(GameManager.GameStatus.PLAYING));
        // The frame that starts the engine also clears CAN_INIT_GAME, so initGame happens once.
        assertFalse(GameContext.CAN_INIT_GAME);
        until(() -> GameContext.WELCOM_AND_LOADING_VIEW == null);

        // A sticky battery broadcast with level 57 is expected to reach C2Java.getBatteryLevel
        // after a pump.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        pump(10);
        assertEquals(57, C2Java.getBatteryLevel());
    }

    @Test
    public void deniedStorageOffersRetryThenSettings() {
        MainActivity activity = launch(false);
        press(DialogInterface.BUTTON_POSITIVE);
        // When a rationale is due after a denial, the retry message (message_2) is shown.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        answerPermissions(activity, false);
        assertEquals(activity.getString(com.brimemex.yttljgjb.R.string.permission_init_message_2), shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        // With no rationale after the second denial, the final message (message_3) is shown, and
        // its negative button closes the activity without starting the game.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        answerPermissions(activity, false);
        assertEquals(activity.getString(com.brimemex.yttljgjb.R.string.permission_init_message_3), shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(GameContext.CAN_INIT_GAME);
    }

    @Test
    public void storageTurnedOnInTheSettingsAppStartsTheLoading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers an activity that answers the app-details intent with a package URI, so the
        // settings intent the shell starts can resolve.
        ComponentName settingsApp = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        IntentFilter appPage = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appPage.addCategory(Intent.CATEGORY_DEFAULT);
        appPage.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settingsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settingsApp, appPage);
        MainActivity activity = launch(false);
        press(DialogInterface.BUTTON_POSITIVE);
        answerPermissions(activity, false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("package:" + activity.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // back from the settings app with storage still off: the settings dialog again
        controller.pause().stop().restart().resume();
        assertEquals(activity.getString(com.brimemex.yttljgjb.R.string.permission_init_message_2), shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(STORAGE);
        // After storage is granted in settings, returning to the app is enough to continue the
        // loading.
        controller.pause().stop().restart().resume();
        until(() -> GameContext.CAN_INIT_GAME);

        // the microphone left off there: its settings dialog again, not a recording
        shadowOf(app).clearNextStartedActivities();
        // A recording request without microphone permission goes through the same dialogs; after a
        // denial and a visit to settings, resume shows the audio retry message.
        C2Java.startRecording();
        pump(20);
        press(DialogInterface.BUTTON_POSITIVE);
        answerPermissions(activity, false);
        press(DialogInterface.BUTTON_POSITIVE);
        controller.pause().stop().restart().resume();
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(com.brimemex.yttljgjb.R.string.permission_audio_message_2), shadowOf(dialog()).getMessage());
    }

    @Test
    public void resourceUpdateIsOfferedDownloadedAndAnnouncedToTheEngine() throws Exception {
        // The engine reads key=value pairs from this property to shape its update answers; this
        // test changes only checkVersion.
        System.setProperty("engine.update", "checkVersion=1");
        launch(true);
        // Waits for both the update status and the offer dialog, which are reached through
        // background work and posted tasks.
        until(() -> dialog() != null && dialog().isShowing() && GameContext.GAME_STATUS == GameManager.GameStatus.UPDATE);
        // The offer message is the UPDATE_MESSAGE template with the size filled in as "2.0MB".
        assertEquals(String.format(AppUtil.getTextString("UPDATE_MESSAGE"), "2.0MB"), shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> GameContext.CAN_INIT_GAME);
        assertTrue(engine().contains("updateResPak"));
        frame();
        assertTrue(engine().contains("setNewVersion\t1"));
    }

    @Test
    public void codeUpdateIsUnpackedIntoTheDataFolder() throws Exception {
        System.setProperty("engine.update", "checkCodeVersion=4/0");
        launch(true);
        until(() -> dialog() != null && dialog().isShowing() && GameContext.GAME_STATUS == GameManager.GameStatus.UPDATE);
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> GameContext.CAN_INIT_GAME);
        // The code update is unpacked into the data folder as lord.code, and the packed file is
        // not left in the resource folder.
        assertTrue(new File(GameContext.PATH_DATA, "lord.code").exists());
        assertFalse(new File(GameContext.PATH_SDCARD_RES, "libLordGame.code").exists());
    }

    @Test
    public void codeUpdateThatCannotBeUnpackedEndsInTheFailedDialog() throws Exception {
        System.setProperty("engine.update", "checkVersion=0,checkCodeVersion=4/0");
        launch(true);
        // A directory at lord.code's path keeps the unpacked file from being written there.
        new File(GameContext.PATH_DATA, "lord.code").mkdirs();
        until(() -> dialog() != null && dialog().isShowing() && GameContext.GAME_STATUS == GameManager.GameStatus.UPDATE);
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> dialog().isShowing());
        assertEquals(AppUtil.getTextString("UPDATE_FAILD_MESSAGE"), shadowOf(dialog()).getMessage());
    }

    @Test
    public void forcedUpdateInstallsTheDownloadedApkAndReusesIt() throws Exception {
        System.setProperty("engine.update", "checkVersion=5");
        MainActivity activity = launch(true);
        until(() -> dialog() != null && dialog().isShowing() && GameContext.GAME_STATUS == GameManager.GameStatus.UPDATE);
        press(DialogInterface.BUTTON_POSITIVE);
        Application app = RuntimeEnvironment.getApplication();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded apk is expected in the resource folder under S_FORCEAPK_NAME.
        File apk = new File(GameContext.PATH_SDCARD_RES, GameContext.S_FORCEAPK_NAME);
        assertEquals(apk.getPath(), install.getData().getPath());

        // the next check finds the same apk and installs it without downloading again
        int downloads = engine().split("downLoadForcePak").length;
        // A second check finds the apk already there and starts the install again without
        // downloading it.
        GameContext.WELCOM_AND_LOADING_VIEW.checkUpdate();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(downloads, engine().split("downLoadForcePak").length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedUpdateCheckClosesTheGame() throws Exception {
        // This check answer ends in the failed dialog, and confirming it closes the activity.
        System.setProperty("engine.update", "checkVersion=101");
        MainActivity activity = launch(true);
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals(AppUtil.getTextString("UPDATE_FAILD_MESSAGE"), shadowOf(dialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cdnMediaIsDownloadedBeforeTheUpdateCheck() throws Exception {
        System.setProperty("engine.update", "checkPakBag=0,validationMedia=0/1");
        launch(true);
        // Media type 1, version 14 and an existing version.xml make the resources look already
        // copied, so the media path is taken.
        GameContext.MEDIA_TYPE = 1;
        GameContext.SHELL_SP.edit().putInt("versionNum", 14).commit();
        new File(GameContext.PATH_SDCARD_RES).mkdirs();
        new File(GameContext.PATH_SDCARD_RES, "version.xml").createNewFile();
        // The first wait lets the flow reach either the media download or the end of loading; the
        // second then requires that loading finishes.
        until(() -> GameContext.GAME_STATUS == GameManager.GameStatus.DOWNLOAD_MEDIA || GameContext.CAN_INIT_GAME);
        until(() -> GameContext.CAN_INIT_GAME);
        String e = engine();
        // The media pack is downloaded before the version check runs.
        assertTrue(e.indexOf("downLoadMediaPak") < e.indexOf("checkVersion"));
        assertTrue(GameManager.GameStatus.DOWNLOAD_MEDIA.isFinish());
    }

    @Test
    public void cdnMediaThatCannotBeCopiedEndsInTheFailedDialog() throws Exception {
        System.setProperty("engine.update", "checkPakBag=0,validationMedia=0,copyMediaPak=1");
        launch(true);
        GameContext.MEDIA_TYPE = 1;
        GameContext.SHELL_SP.edit().putInt("versionNum", 14).commit();
        new File(GameContext.PATH_SDCARD_RES).mkdirs();
        new File(GameContext.PATH_SDCARD_RES, "version.xml").createNewFile();
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals(AppUtil.getTextString("UPDATE_FAILD_MESSAGE"), shadowOf(dialog()).getMessage());
        // A failed media copy stops the flow before the version check.
        assertFalse(engine().contains("checkVersion"));
    }

    @Test
    public void cdnFirstStartWithMediaInPlaceGoesOnToTheUpdateCheck() throws Exception {
        System.setProperty("engine.update", "validationMedia=0");
        launch(true);
        GameContext.MEDIA_TYPE = 1;
        until(() -> GameContext.CAN_INIT_GAME);
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "version.xml").exists());
        // With the media already valid, no media download is made before the update check.
        assertFalse(engine().contains("downLoadMediaPak"));
    }

    @Test
    public void soundEffectsLoadedOnFirstPlayGetTheirOwnStream() throws Exception {
        Game3dSound.initData();
        // Unloading an effect that was never loaded is part of the check; this test must get past
        // it.
        Game3dSound.unloadEffect("Sound/never.ogg");
        int[] first = new int[1];
        // The first play runs on its own thread because playEffect waits for the load to finish.
        Thread play = new Thread(() -> first[0] = Game3dSound.playEffect("Sound/a.ogg", false));
        play.start();
        // The load is reported only after the play has queued its request, so the waiting play
        // sees the completion.
        until(() -> !Game3dSound.mEffecToPlayWhenLoadedArray.isEmpty());
        shadowOf(Game3dSound.mSoundPool).notifyPathLoaded("Sound/a.ogg", true);
        play.join();
        // The first play gets stream id 1 once its load is reported.
        assertEquals(1, first[0]);
        // a load that outlasts the wait gives no stream, not the last one played
        assertEquals(Game3dSound.INVALID_STREAM_ID, Game3dSound.playEffect("Sound/b.ogg", false));
    }

    @Test
    public void enginePausesResumesAndTakesTouchesAndText() throws Exception {
        MainActivity activity = startGame();
        controller.pause();
        // Each empty GL task waits until the GL thread has got to it before the lifecycle moves
        // on.
        gl(() -> { });
        controller.resume();
        gl(() -> { });
        String e = engine();
        assertTrue(e.indexOf("onGamePause") < e.indexOf("onGameResume"));

        long now = SystemClock.uptimeMillis();
        // A touch at (120, 40) is expected in the record as touchBegin with pointer 0.
        GameManager.getInstance().mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 40, 0));
        gl(() -> { });
        assertTrue(engine().contains("touchBegin\t120\t40\t0"));

        // The edit dialog is opened from the GL thread, and the pump lets the UI thread show it.
        gl(C2Java::showMyEditTextDialog);
        pump(50);
        // The edit box is taken as the first child of the dialog's content view.
        EditText box = (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        box.setText("hello");
        // Pressing the IME's done action passes the text to the renderer and closes the dialog.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        gl(() -> { });
        assertEquals("hello", GameManager.getInstance().mGLSurfaceView.getRenderer().getContentText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.finish();
    }

    @Test
    public void engineServiceCalls() throws Exception {
        MainActivity activity = startGame();
        C2Java.copyToPasteBoard("code-42");
        // Two messages are sent in a row. Only the first reaches the engine after the frame, and
        // lockThread is false again afterwards.
        C2Java.PthreadDownMessage("http://game.example/q");
        C2Java.PthreadDownMessage("http://game.example/dropped");
        pump(20);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        gl(() -> { });
        frame();
        assertTrue(engine().contains("SendEventFireLuaEx\t{\"url\":\"http://game.example/q\""));
        assertFalse(engine().contains("dropped"));
        assertFalse(C2Java.lockThread);

        // Starting the same movie twice makes the engine record a StopMovie call, and a video view
        // remains.
        C2Java.PlayMovie("intro.mp4");
        C2Java.PlayMovie("intro.mp4");
        pump(20);
        assertNotNull(GameContext.VIDEO_VIEW);
        assertTrue(engine().contains("StopMovie"));

        // Without microphone permission, the first audio message is shown rather than a recording
        // starting.
        C2Java.startRecording();
        pump(20);
        assertEquals(activity.getString(com.brimemex.yttljgjb.R.string.permission_audio_message_1), shadowOf(dialog()).getMessage());

        // An empty URL opens a default page and closes the activity.
        C2Java.goToUrl("", false);
        pump(20);
        Intent view = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://game.example/", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogFinishesOnlyOnConfirm() throws Exception {
        MainActivity activity = startGame();
        DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.EXIT_GAME, DialogTipsManager.DialogEnum.EXIT_GAME.getMessage());
        // The negative button leaves the game running.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        // An empty message falls back to the EXIT_GAME_MESSAGE text, and confirming it closes the
        // activity.
        DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.EXIT_GAME, "");
        assertEquals(AppUtil.getTextString("EXIT_GAME_MESSAGE"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
