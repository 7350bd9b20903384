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
   next step does not answer is allowed). It also prints the events the ad and analytics services
   were given ("ads:").
   Run it alone: its native graphics mode makes a sandbox of its own, and the engine's library loads
   into one sandbox only. */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brimemex.yttljgjb.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h360dp-land")
public class StartApp {

    /** target/start, or start/ in the -DbuildDir folder */
    private static final File OUT = new File(new File(StartApp.class.getResource("StartApp.class").getPath()).getParentFile().getParentFile().getParentFile(), "start");
    private final List<Activity> activities = new ArrayList<>();
    private final File engineLog = new File(OUT, "engine.log");
    private long engineLogRead;
    private int sdkLogRead;
    private Toast lastToast;
    private SurfaceView movie;
    private int shot;
    /** after the game start, the system's permission dialog waits for @allow or @deny */
    private boolean personAnswers;
    private Intent permissionRequest;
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
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.windowFocusChanged(true);
        activities.add(main.get());
        screen("permission dialog");

        // the person reads the explanation and taps OK, then allows storage access in the system's dialog
        if (topDialog() != null) click(topDialog().findViewById(android.R.id.button1));

        // the loading screen: resource copy and update check up to the engine start
        pump(300);
        screen("loading screen");
        Dialog seen = null;
        GameManager.GameStatus status = GameContext.GAME_STATUS;
        long until = System.currentTimeMillis() + 30000;
        while (!(GameContext.CAN_INIT_GAME || GameManager.onGoing(GameManager.GameStatus.PLAYING)) && System.currentTimeMillis() < until && !main.get().isFinishing()) {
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

        String calls = System.getProperty("start.calls", "");
        personAnswers = true;
        for (String call : calls.split(";")) {
            if (call.trim().isEmpty()) continue;
            if (permissionRequest != null && !call.trim().matches("@(allow|deny).*")) answerPermission(true, false);
            System.out.println("> " + call.trim());
            step(call.trim().split(","));
            frames(2);
            pump(1500);
            frames(1);
            screen(call.trim());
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
                // @toast: what the last toast showed, as a person reads a code off the screen
                edit.setText(parts[1].equals("@toast") ? ShadowToast.getTextOfLatestToast() : parts[1]);
                edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                return;
            case "@tap":
                tap(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
                return;
            case "@back":
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "@allow":
            case "@deny":
                if (permissionRequest == null) { System.out.println("  no permission dialog is open"); return; }
                answerPermission(name.equals("@allow"), parts.length > 1 && parts[1].trim().equals("forever"));
                return;
            case "@wait":
                // the clock and the servers' real time both pass
                long until = System.currentTimeMillis() + Long.parseLong(parts[1]);
                while (System.currentTimeMillis() < until) {
                    pump(0);
                    Thread.sleep(10);
                }
                return;
            default:
                callEngine(name, parts);
        }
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

    /** Opens the app's own activities that were started, as the system would; prints other intents. */
    private void followStartedActivities() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                // the system's permission dialog: before the game start the person allows
                permissionRequest = intent;
                System.out.println("  permission request: " + String.join(", ", intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
                if (!personAnswers) answerPermission(true, false);
                continue;
            }
            System.out.println("  intent: " + intent);
            if (intent.getComponent() == null) continue;
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity a = Robolectric.buildActivity(cls, intent).setup().get();
                activities.add(a);
            } catch (Throwable e) {
                System.out.println("  could not open " + intent.getComponent().getClassName() + ": " + e);
            }
        }
        while (activities.size() > 1 && activities.get(activities.size() - 1).isFinishing()) {
            activities.remove(activities.size() - 1);
        }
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
        List<View> windows = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (View window : new ArrayList<>(windows)) {
            if (window.getVisibility() != View.VISIBLE || byId(window, name) == null) continue;
            System.out.println("  tap: " + name);
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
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

    /** The view whose resource id is named NAME, for a view that shows no text (an image). */
    private View byId(View root, String name) {
        int id = front().getResources().getIdentifier(name, "id", front().getPackageName());
        return id == 0 ? null : root.findViewById(id);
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
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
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
