/* The start: runs the app in its Android host (Robolectric) as a person would. It starts the server
   stand-ins, builds INTLYttljApplication and MainActivity, answers the storage-permission dialog,
   waits through the loading screen (tapping OK on any dialog it shows) to the engine start, then
   makes the engine's C2Java calls listed in -Dstart.calls, the way the engine would (on the GL
   thread). At every step it prints the texts on the screen, the engine's record and the OneSDK
   layer's log ("sdk:"), and saves a screenshot under target/start/.

   Run: mvn -B test -Dtest=StartApp -Dstart.calls='popupLogin;@link,?agree;@click,ea_login_view_avatar;@wait,1000;@click,OK;@wait,2000;gamePay,gem60,60 Gems,600,role1,3;@wait,2000'
   start.calls: steps separated by ';', each "name,arg,arg..." (arguments hold no ',' or ';').
   A name is a public static method of shell.jni.C2Java (arguments are converted to its parameter
   types), or one of the start's own steps: @click,TEXT (taps the view showing TEXT on the top
   window, or else the view whose id is named TEXT, through its nearest clickable parent),
   @link,URL (follows a link on the page of the top window's WebView; URL may be relative to the
   page), @text,TEXT[,ID] (types TEXT, or with TEXT @toast the last toast's text, into the open
   text box, or the one whose id is named ID, and presses done), @tap,X,Y (taps the
   screen), @back (presses back), @wait,MS (lets MS milliseconds pass, on the clock and for
   real, so that servers can answer), @allow / @deny / @deny,forever (answers the system's
   permission dialog that the last step opened; "forever" is "don't ask again"; a dialog that the
   next step does not answer is allowed; a first step @deny[,forever] answers the storage request,
   and the start's own steps after it answer the dialogs before the game start), @settings,allow /
   @settings,deny (in the phone's settings app, open on the app's page, the permissions the app
   asked for are turned on or left off, and the app comes back), @push,token,TOKEN and
   @push,message,KEY=VALUE... (Firebase hands the app's push service a token or a data message),
   @drag,X1,Y1,X2,Y2 (drags a finger, on the float window where it starts), @battery,LEVEL (the
   phone's battery broadcast), @netcheck,TASK,GAME,KEY (the login network check), @dial,USER and
   @hangup (a voice call; @me is the app's own voice user), @home and @return (the top window goes
   to the background and comes back), @answer,CODE[,KEY=VALUE...] (the other app that the last
   request for a result went to answers: a sign-in with the values, a camera, gallery or crop with a
   picture). An activity that finishes is paused, stopped and destroyed, and hands its result to
   the one that started it for one. @text also types @shown:LABEL (the last
   number shown after LABEL, on a screen or in a toast) and @sms:LOCALE-NUMBER (the code the account
   server sent to that phone). It also prints the events the ad and analytics services were given
   ("ads:"), where the float window is, and the role report the account server received.
   Run it alone: its native graphics mode makes a sandbox of its own, and the engine's library loads
   into one sandbox only. */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brimemex.yttljgjb.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tortatix.dfga.sdk.netcheck.login.LoginNetCheck;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_lib.SdkSession;
import com.zenviro.arcvoice.ArcSessionState;
import com.zenviro.arcvoice.client.ArcVoiceCallManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.C2Java;
import standin.NetCheckServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h360dp-land")
public class StartApp {

    /** target/start, or start/ in the -DbuildDir folder */
    private static final File OUT = new File(new File(StartApp.class.getResource("StartApp.class").getPath()).getParentFile().getParentFile().getParentFile(), "start");
    private final List<Activity> activities = new ArrayList<>();
    /** each open activity: its controller, and for one started for a result its starter and intent */
    private final Map<Activity, Object[]> opened = new HashMap<>();
    /** the last request for a result that went to another app, and the activity that made it */
    private Intent outside;
    private Activity outsideFrom;
    private final File engineLog = new File(OUT, "engine.log");
    private long engineLogRead;
    private int sdkLogRead;
    private int toastsRead;
    /** the texts that the screens and toasts showed, for @shown */
    private final StringBuilder shownTexts = new StringBuilder();
    private SurfaceView movie;
    private int shot;
    /** after the game start (or for a first step @deny), the system's permission dialog waits for @allow or @deny */
    private boolean personAnswers;
    private Intent permissionRequest;
    /** the permissions the app asked for, which the settings app turns on */
    private final java.util.Set<String> permissionsAsked = new java.util.LinkedHashSet<>();
    /** while the phone's settings app is open on the app's page: the activity that opened it */
    private Activity settingsFrom;
    /** the last role report the account server was seen to have */
    private String roleReport;
    private final int[] adsRead = new int[3];

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        for (File f : OUT.listFiles()) f.delete();
        System.setProperty("engine.log", engineLog.getAbsolutePath());
        standin.Standins.startAll();
        // the host's media player plays any movie file for 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // the device's microphone in a quiet room: it gives one 20 ms frame every 20 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // the device's storage has room: the host's free space
        long blocks = Math.min(Integer.MAX_VALUE, new File("/").getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) blocks, (int) blocks, (int) blocks);

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // the phone's settings app shows any app's page, as on every phone
        ComponentName settingsApp = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        IntentFilter appPage = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appPage.addCategory(Intent.CATEGORY_DEFAULT);
        appPage.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settingsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settingsApp, appPage);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.windowFocusChanged(true);
        // the display draws its frames as the clock passes, so that animations take their time
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        activities.add(main.get());
        opened.put(main.get(), new Object[]{main, null, null});
        screen("permission dialog");

        // the person reads the explanation and taps OK, then allows storage access in the system's dialog,
        // or denies it when the first step is @deny: then the start's own steps that follow answer the
        // dialogs and the settings app in order, while one waits (a request that no step answers is allowed)
        String[] calls = System.getProperty("start.calls", "").split(";");
        personAnswers = calls[0].trim().startsWith("@deny");
        if (topDialog() != null) click(topDialog().findViewById(android.R.id.button1));
        for (int i = 0; personAnswers && i < calls.length && calls[i].trim().startsWith("@")
                && (permissionRequest != null || topDialog() != null || settingsFrom != null); i++) {
            System.out.println("> " + calls[i].trim());
            step(calls[i].trim().split(","));
            screen(calls[i].trim());
            calls[i] = "";
        }
        if (permissionRequest != null) answerPermission(true, false);
        personAnswers = false;

        // the loading screen: resource copy and update check up to the engine start
        pump(300);
        screen("loading screen");
        Dialog seen = null;
        GameManager.GameStatus status = GameContext.GAME_STATUS;
        long until = System.currentTimeMillis() + 30000;
        while (!(GameContext.CAN_INIT_GAME || GameManager.onGoing(GameManager.GameStatus.PLAYING)) && System.currentTimeMillis() < until && !main.get().isFinishing() && settingsFrom == null) {
            pump(50);
            Thread.sleep(2);
            if (GameContext.GAME_STATUS != status) {
                status = GameContext.GAME_STATUS;
                screen("loading screen " + status);
            }
            Dialog dialog = topDialog();
            if (dialog != null && dialog != seen) {
                seen = dialog;
                screen("dialog on the loading screen");
                click(dialog.findViewById(android.R.id.button1));
                pump(100);
                screen("after OK");
            }
        }
        if (!GameContext.CAN_INIT_GAME && !GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
            screen("the game did not start");
            return;
        }
        screen("engine start");

        // the engine's first frames: it starts, the loading overlay fills and goes away
        frames(2);
        waitFor(() -> GameContext.WELCOM_AND_LOADING_VIEW == null, 20000);
        screen("game started");

        personAnswers = true;
        for (String call : calls) {
            if (call.trim().isEmpty()) continue;
            if (permissionRequest != null && !call.trim().matches("@(allow|deny).*")) answerPermission(true, false);
            System.out.println("> " + call.trim());
            step(call.trim().split(","));
            // a person waits while the app is busy with a request
            pass(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 3000);
            frames(2);
            pump(1500);
            frames(1);
            screen(call.trim());
            if (main.get().isDestroyed()) break; // the app has closed
        }
        System.out.println("screenshots: " + OUT.getAbsolutePath());
    }

    private void step(String[] parts) throws Exception {
        String name = parts[0].trim();
        switch (name) {
            case "@click":
                View shown = find(root(), parts[1]);
                if (shown == null) shown = byId(root(), parts[1]);
                if (shown == null && tapWindow(parts[1])) return;
                View target = shown;
                while (target != null && !target.isClickable()) target = target.getParent() instanceof View ? (View) target.getParent() : null;
                if (target instanceof android.widget.AdapterView && target != shown) {
                    // an item of a list, such as a dialog's choices
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target;
                    int position = list.getPositionForView(shown);
                    System.out.println("  tap: " + parts[1]);
                    list.performItemClick(shown, position, list.getItemIdAtPosition(position));
                    pump(100);
                    return;
                }
                click(target != null ? target : shown);
                return;
            case "@link":
                WebView page = (WebView) find(root(), WebView.class);
                if (page == null) { System.out.println("  no page is open"); return; }
                String base = shadowOf(page).getLastLoadedUrl();
                String url = base == null ? parts[1] : parts[1].startsWith("?") ? base.replaceAll("\\?.*", "") + parts[1]
                        : new URL(new URL(base), parts[1]).toString();
                System.out.println("  link: " + url);
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
                return;
            case "@text":
                EditText edit = (EditText) (parts.length > 2 ? byId(root(), parts[2]) : find(root(), EditText.class));
                if (edit == null) { System.out.println("  no text box is open"); return; }
                edit.setText(typed(parts[1]));
                edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                return;
            case "@tap":
                tap(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
                return;
            case "@back":
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "@drag":
                drag(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]), Float.parseFloat(parts[4]));
                return;
            case "@battery":
                // the broadcast the phone sends when the battery level changes
                front().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", Integer.parseInt(parts[1])).putExtra("scale", 100));
                return;
            case "@netcheck":
                // the login network check against its server: what its listener hears, and the report the server kept
                int reports = NetCheckServer.reports.size(), logs = ShadowLog.getLogs().size();
                new LoginNetCheck(front(), Integer.parseInt(parts[1]), parts[2], parts[3]).start();
                pass(() -> NetCheckServer.reports.size() > reports, 60000);
                heard("LoginCheckAsyncTask", "Check---", logs, "netcheck");
                for (String report : NetCheckServer.reports.subList(reports, NetCheckServer.reports.size())) System.out.println("  report: " + report);
                return;
            case "@dial":
            case "@hangup":
                ArcVoiceCallManager call = ArcVoiceCallManager.INSTANCE;
                int heard = ShadowLog.getLogs().size();
                if (name.equals("@dial")) call.dial(parts[1].equals("@me") ? call.getUserName() : parts[1]);
                else call.endCall();
                ArcSessionState asked = call.getSessionState();
                pass(() -> call.getSessionState() != ArcSessionState.CONNECTING, 10000);
                System.out.println("  call: " + asked + ", then " + call.getSessionState());
                heard("GameSpeechManager", "---", heard, "voice");
                return;
            case "@allow":
            case "@deny":
                if (permissionRequest == null) { System.out.println("  no permission dialog is open"); return; }
                answerPermission(name.equals("@allow"), parts.length > 1 && parts[1].trim().equals("forever"));
                return;
            case "@settings":
                // in the settings app the person turns on the permissions the app asked for, or leaves them off, and goes back
                if (settingsFrom == null) { System.out.println("  the settings app is not open"); return; }
                boolean turnOn = parts[1].trim().equals("allow");
                if (turnOn) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissionsAsked.toArray(new String[0]));
                System.out.println("  settings: " + String.join(", ", permissionsAsked) + (turnOn ? " turned on" : " left off") + ", back to the app");
                Activity back = settingsFrom;
                settingsFrom = null;
                ((ActivityController<?>) opened.get(back)[0]).restart().resume();
                System.out.println("  " + back.getClass().getSimpleName() + " restarted and resumed");
                return;
            case "@push":
                push(parts);
                return;
            case "@home":
                // the person goes to the home screen: the app's window pauses and stops
                ((ActivityController<?>) opened.get(front())[0]).pause().stop();
                return;
            case "@return":
                // and comes back to the app
                ((ActivityController<?>) opened.get(front())[0]).restart().resume();
                return;
            case "@answer":
                answer(parts);
                return;
            case "@wait":
                pass(() -> false, Long.parseLong(parts[1]));
                return;
            default:
                callEngine(name, parts);
        }
    }

    /** Does Firebase's part: hands a new token (token,TOKEN) or a data message (message,KEY=VALUE...)
        to the service that the app's manifest declares for Firebase's events, created as Android
        creates it, and prints what came of it. */
    private void push(String[] parts) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(front().getPackageName());
        android.content.pm.ResolveInfo declared = front().getPackageManager().resolveService(event, 0);
        ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(declared.serviceInfo.name).asSubclass(Service.class), event).create();
        FirebaseMessagingService service = (FirebaseMessagingService) controller.get();
        if (parts[1].equals("token")) {
            service.onNewToken(parts[2]);
            System.out.println("  push token " + parts[2] + ", AppsFlyer's uninstall token: " + com.appsflyer.AppsFlyerLib.getInstance().uninstallToken);
        } else {
            Map<String, String> data = new java.util.LinkedHashMap<>();
            for (int i = 2; i < parts.length; i++) data.put(parts[i].split("=", 2)[0], parts[i].split("=", 2)[1]);
            int logs = ShadowLog.getLogs().size();
            // the account SDK logs only in its debug mode: the start turns its log on for the message
            Logger.setEnabled(true);
            Logger.setDebugMode(true);
            try {
                service.onMessageReceived(new RemoteMessage(data));
            } finally {
                Logger.setEnabled(false);
                Logger.setDebugMode(false);
            }
            heard("EastAsiaSdk", "onMessageReceived", logs, "logged");
        }
        controller.destroy();
    }

    /** Calls C2Java.name on the GL thread, as the engine does. */
    private void callEngine(String name, String[] parts) throws Exception {
        for (Method m : C2Java.class.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != parts.length - 1) continue;
            Object[] args = new Object[m.getParameterCount()];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < args.length; i++) args[i] = convert(types[i], parts[i + 1].trim());
            Object[] result = new Object[1];
            onGlThread(() -> {
                try {
                    result[0] = m.invoke(null, args);
                } catch (Exception e) {
                    e.getCause().printStackTrace(System.out);
                }
            });
            if (m.getReturnType() != void.class) System.out.println("  returns " + result[0]);
            return;
        }
        System.out.println("  C2Java has no " + name + " with " + (parts.length - 1) + " arguments");
    }

    private static Object convert(Class<?> type, String s) {
        if (type == int.class) return Integer.parseInt(s);
        if (type == long.class) return Long.parseLong(s);
        if (type == float.class) return Float.parseFloat(s);
        if (type == double.class) return Double.parseDouble(s);
        if (type == boolean.class) return Boolean.parseBoolean(s);
        return s;
    }

    private static void onGlThread(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        GameManager.getInstance().runOnGLThread(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }

    /** Draws frames on the GL thread, as GLSurfaceView would with a surface. */
    private void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            onGlThread(() -> GameManager.getInstance().mGLSurfaceView.getRenderer().onDrawFrame(null));
            pump(50);
        }
    }

    /** Lets ms pass on the main thread: the loading screen re-posts some tasks with no delay, so each
        10 ms runs at most a bounded number of due tasks. */
    private void pump(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t <= ms; t += 10) {
            for (int i = 0; i < 300 && !looper.isIdle(); i++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
        // the system makes the surface of a movie view once it is shown
        SurfaceView video = GameContext.VIDEO_VIEW;
        if (video != null && video != movie && video.getParent() != null) {
            movie = video;
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(video).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(video.getHolder());
            }
        }
        followStartedActivities();
    }

    private void waitFor(BooleanSupplier done, long realMs) throws InterruptedException {
        long until = System.currentTimeMillis() + realMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            frames(1);
            pump(100);
            Thread.sleep(2);
        }
    }

    /** Lets real time pass, and the clock with it, so that servers answer, until done or MS have passed. */
    private void pass(BooleanSupplier done, long ms) throws InterruptedException {
        long until = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            pump(0);
            Thread.sleep(10);
        }
    }

    /** Prints the log lines under TAG that hold HAS since the FROM-th, as "WHAT:" lines. */
    private static void heard(String tag, String has, int from, String what) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem log : logs.subList(from, logs.size())) if (log.tag.equals(tag) && log.msg.contains(has)) System.out.println("  " + what + ": " + log.msg);
    }

    /** Opens the app's own activities that were started, as the system would; prints other intents. */
    private void followStartedActivities() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // the same start's request code: -1 when no result is asked for
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(front()).getNextStartedActivityForResult();
            int requestCode = started == null ? -1 : started.requestCode;
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                // the system's permission dialog: before the game start the person allows
                permissionRequest = intent;
                String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                permissionsAsked.addAll(java.util.Arrays.asList(names));
                System.out.println("  permission request: " + String.join(", ", names));
                if (!personAnswers) answerPermission(true, false);
                continue;
            }
            System.out.println("  intent: " + intent);
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) {
                // the settings app opens on the app's page: the app's window pauses and stops until @settings
                settingsFrom = front();
                ((ActivityController<?>) opened.get(settingsFrom)[0]).pause().stop();
                System.out.println("  settings app: the page of " + intent.getData() + "; " + settingsFrom.getClass().getSimpleName() + " paused and stopped");
                continue;
            }
            if (intent.getComponent() == null) {
                // another app's screen: @answer gives its result
                if (requestCode >= 0) { outside = intent; outsideFrom = front(); }
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
                opened.put(c.get(), new Object[]{c, front(), requestCode >= 0 ? intent : null});
                activities.add(c.get());
            } catch (Throwable e) {
                System.out.println("  could not open " + intent.getComponent().getClassName() + ": " + e);
            }
        }
        // a finishing activity closes; the main one stays on the list, closed
        while (opened.containsKey(front()) && front().isFinishing()) {
            close(front());
            if (activities.size() > 1) activities.remove(activities.size() - 1);
        }
    }

    /** Takes a finishing activity through pause, stop and destroy, handing its result on to the
        activity that started it for one, as Android does. */
    private void close(Activity a) {
        Object[] o = opened.remove(a);
        ActivityController<?> c = (ActivityController<?>) o[0];
        c.pause();
        if (o[2] != null) {
            System.out.println("  result " + shadowOf(a).getResultCode() + " to " + o[1].getClass().getSimpleName());
            shadowOf((Activity) o[1]).receiveResult((Intent) o[2], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        c.stop().destroy();
        System.out.println("  closed: " + a.getClass().getSimpleName() + (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()) ? " (the process was killed)" : ""));
    }

    /** Answers the last request for a result that went to another app, with CODE (OK, CANCELED or a
        number), as that app would: a camera writes a picture where it is asked to, a gallery hands
        one back, a crop scales the picture it is given; any other app returns the KEY=VALUE values. */
    private void answer(String[] parts) throws Exception {
        if (outside == null) { System.out.println("  no other app was asked"); return; }
        Intent request = outside;
        outside = null;
        int code = parts[1].equals("OK") ? Activity.RESULT_OK : parts[1].equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(parts[1]);
        Intent data = new Intent();
        for (int i = 2; i < parts.length; i++) data.putExtra(parts[i].split("=", 2)[0], parts[i].split("=", 2)[1]);
        String action = String.valueOf(request.getAction());
        Bitmap picture = null;
        if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(Intent.ACTION_PICK)) {
            picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            new Canvas(picture).drawColor(action.equals(Intent.ACTION_PICK) ? 0xff2e8b57 : 0xff4169e1);
        } else if (action.equals("com.android.camera.action.CROP")) {
            Bitmap in = BitmapFactory.decodeStream(front().getContentResolver().openInputStream(request.getData()));
            picture = Bitmap.createScaledBitmap(in, request.getIntExtra("outputX", 180), request.getIntExtra("outputY", 180), true);
        }
        if (picture != null && code == Activity.RESULT_OK) {
            Uri to = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (to == null) data.setData(to = Uri.fromFile(new File(OUT, "picture.jpg")));
            try (OutputStream out = front().getContentResolver().openOutputStream(to)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            System.out.println("  picture " + picture.getWidth() + "x" + picture.getHeight() + ": " + to);
        }
        System.out.println("  answer " + parts[1] + ": " + data.getExtras());
        shadowOf(outsideFrom).receiveResult(request, code, data);
    }

    /** Answers the open permission dialog, as the system tells the activity that asked. */
    private void answerPermission(boolean allow, boolean forever) {
        Intent intent = permissionRequest;
        permissionRequest = null;
        String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        System.out.println("  permission " + (allow ? "allowed" : forever ? "denied, don't ask again" : "denied") + ": " + String.join(", ", names));
        int[] results = new int[names.length];
        for (String n : names) {
            // after a plain denial the system lets the app explain; after "don't ask again" it does not
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(n, !allow && !forever);
        }
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        else java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(front()).receiveResult(intent, Activity.RESULT_OK, result);
    }

    /** Prints the events an ad or analytics service was given since the last screen. */
    private void ads(StringBuilder out, String service, Object lock, List<Object[]> events, int i) {
        synchronized (lock) {
            for (; adsRead[i] < events.size(); adsRead[i]++) {
                Object[] e = events.get(adsRead[i]);
                out.append("  ads: ").append(service).append(": ").append(e[0]);
                for (int k = 1; k < e.length; k++) out.append(' ').append(e[k]);
                out.append('\n');
            }
        }
    }

    private Activity front() {
        return activities.get(activities.size() - 1);
    }

    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private View root() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    private void click(View view) {
        if (view == null) {
            System.out.println("  nothing to tap there");
            return;
        }
        System.out.println("  tap: " + (view instanceof TextView ? ((TextView) view).getText() : view.getClass().getSimpleName()));
        view.performClick();
        pump(100);
    }

    /** Taps a window of its own (such as the float window) that holds the view whose id is named NAME. */
    private boolean tapWindow(String name) {
        for (View window : windows()) {
            if (byId(window, name) == null) continue;
            System.out.println("  tap: " + name);
            // a finger on the window's corner, where it is on the screen
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
            drag(p.x + 1, p.y + 1, p.x + 1, p.y + 1);
            pump(100);
            return true;
        }
        return false;
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        View decor = front().getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The view whose resource id is named NAME, for a view that shows no text (an image): the top-most
        one shown, as a screen opened over another may use the same ids. */
    private View byId(View root, String name) {
        int id = front().getResources().getIdentifier(name, "id", front().getPackageName());
        return id == 0 ? null : top(root, id);
    }

    private static View top(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = top(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return view.getId() == id ? view : null;
    }

    /** What a person types for TEXT: @toast, the last toast's text; @shown:LABEL, the last number
        shown after LABEL on a screen or in a toast; @sms:LOCALE-NUMBER, the code the account server
        sent to that phone, as its owner reads it. */
    private String typed(String text) throws Exception {
        if (text.equals("@toast")) return ShadowToast.getTextOfLatestToast();
        if (text.startsWith("@sms:")) return standin.AccountServer.sentCode(text.substring(5, text.indexOf('-')), text.substring(text.indexOf('-') + 1));
        if (!text.startsWith("@shown:")) return text;
        Matcher shown = Pattern.compile(Pattern.quote(text.substring(7)) + "[^\\dA-Za-z]*(\\d+)").matcher(shownTexts);
        String last = null;
        while (shown.find()) last = shown.group(1);
        return last;
    }

    /** Drags a finger from X1,Y1 to X2,Y2 on the screen, on a window of its own (the float window)
        where it starts. */
    private void drag(float x1, float y1, float x2, float y2) {
        View window = front().getWindow().getDecorView();
        WindowManager.LayoutParams at = new WindowManager.LayoutParams();
        for (View w : windows()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
            if (x1 >= p.x && x1 < p.x + w.getWidth() && y1 >= p.y && y1 < p.y + w.getHeight()) { window = w; at = p; }
        }
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            float f = Math.min(i, 10) / 10f;
            MotionEvent e = MotionEvent.obtain(now, now + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0);
            // the window's own coordinates: from where it is now
            e.offsetLocation(-at.x, -at.y);
            window.dispatchTouchEvent(e);
            pump(20);
        }
    }

    /** The windows of their own that are shown, such as the float window (not an activity's or dialog's). */
    private static List<View> windows() {
        List<View> own = new ArrayList<>();
        for (View w : new ArrayList<View>(org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews"))) {
            if (w.getVisibility() == View.VISIBLE && !w.getClass().getName().endsWith("DecorView")) own.add(w);
        }
        return own;
    }

    private static View find(View view, Object what) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && ((TextView) view).getText().toString().equals(what)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  | ").append(view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Prints what the screen shows and the engine's new records, and saves a screenshot. */
    private void screen(String title) throws Exception {
        pump(20);
        StringBuilder out = new StringBuilder("== " + title + " (" + front().getClass().getSimpleName() + ")\n");
        texts(front().getWindow().getDecorView(), out);
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.append("  dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsRead < toasts.size(); toastsRead++) {
            out.append("  toast: ").append((String) org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(toastsRead)), "text")).append('\n');
        }
        shownTexts.append(out, out.indexOf("\n"), out.length());
        for (View w : windows()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
            out.append("  float window: at ").append(p.x).append(',').append(p.y).append(", ").append(w.getWidth()).append('x').append(w.getHeight())
                    .append(w.getAlpha() < 1 ? ", dimmed" : "").append('\n');
        }
        if (engineLog.exists()) {
            byte[] all = Files.readAllBytes(engineLog.toPath());
            String fresh = new String(all, (int) engineLogRead, (int) (all.length - engineLogRead), StandardCharsets.UTF_8);
            engineLogRead = all.length;
            for (String line : fresh.split("\n")) if (!line.isEmpty()) out.append("  engine: ").append(line).append('\n');
        }
        // what the OneSDK layer tells of the account SDK's results on their way to the game
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = sdkLogRead; i < logs.size(); i++) {
            if (logs.get(i).tag.startsWith("OneSDK")) out.append("  sdk: ").append(logs.get(i).tag).append(": ").append(logs.get(i).msg.replaceAll("\\s+", " ")).append('\n');
        }
        sdkLogRead = logs.size();
        // the role report that reached the account server
        com.tortatix.easdk_base.bean.PlayerBean player = SdkSession.getInstance().getPlayerBean();
        String report = player == null ? null : standin.AccountServer.roleReport(player.getPlayer_id());
        if (report != null && !report.equals(roleReport)) {
            roleReport = report;
            out.append("  account server: role report of player ").append(player.getPlayer_id()).append(", push_token ")
                    .append(com.google.gson.JsonParser.parseString(report).getAsJsonObject().get("push_token").getAsString()).append('\n');
        }
        com.appsflyer.AppsFlyerLib af = com.appsflyer.AppsFlyerLib.getInstance();
        ads(out, "AppsFlyer", af, af.events, 0);
        ads(out, "Facebook", com.facebook.appevents.AppEventsLogger.events, com.facebook.appevents.AppEventsLogger.events, 1);
        com.google.firebase.analytics.FirebaseAnalytics fa = com.google.firebase.analytics.FirebaseAnalytics.getInstance(front());
        ads(out, "Firebase", fa, fa.events, 2);
        File png = new File(OUT, String.format("%02d-%s.png", ++shot, title.replaceAll("[^A-Za-z0-9]+", "_")));
        out.append("  screenshot: ").append(png.getPath());
        System.out.println(out);
        save(png, dialog);
    }

    private void save(File png, Dialog dialog) throws Exception {
        View decor = front().getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        for (View win : windows()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) win.getLayoutParams();
            canvas.saveLayerAlpha(null, (int) (255 * win.getAlpha()));
            canvas.translate(p.x, p.y);
            win.draw(canvas);
            canvas.restore();
        }
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x88000000);
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
