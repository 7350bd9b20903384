/*
 * Runs the game's frame loop on the GL thread. The first frame after GameContext.CAN_INIT_GAME is
 * set does one-time setup: it loads the native library, initialises the native game, registers a
 * battery receiver and then clears the flag. Later frames, while the game is PLAYING, pass any
 * pending C2Java result to Java2C and call tick. Each frame then sleeps to hold the rate at
 * sAnimationInterval and requests the next frame while CAN_RENDER_FRAME is set. Surface creation
 * starts a guard thread that records wake-up gaps in INTERVAL, and touch, pause and text input are
 * forwarded to native calls.
 */
package shell.game3d.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;

import com.tortatix.easdk_lib.EASdkPlatform;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.C2Java;
import shell.jni.Java2C;

public class Game3dRenderer
        implements GLSurfaceView.Renderer
{
    // 帧间隔（纳秒），默认约 30 帧
    public static long sAnimationInterval = 33333333L;

    private int mScreenWidth;

    private int mScreenHeight;

    private int mOutputWidth;

    private int mOutputHeight;

    private long mLastTickInNanoSeconds;

    public static void setAnimationInterval(double interval)
    {
        // Converts seconds to nanoseconds and truncates; for example 1/60 s gives 16666666 ns, so
        // the throttle in onDrawFrame aims at about 60 frames per second.
        sAnimationInterval = (long) (interval * 1E09);
    }

    public void setScreenWidthAndHeight(int w, int h)
    {
        this.mScreenWidth = w;
        this.mScreenHeight = h;
    }

    private Bitmap mBitmap;

    private ByteBuffer mCaptureBuffer;

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {

    }

    public void handleKeyDown(final int keyCode)
    {

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Seeds the frame clock so the first onDrawFrame measures its interval from surface
        // creation.
        mLastTickInNanoSeconds = System.nanoTime();
        // Set just before the guard starts, so the guard's first pass stores an INTERVAL close to
        // 0; later passes measure the 1000 ms sleep plus any scheduling delay.
        guardStartTime = System.currentTimeMillis();
        startGuard();
    }

    /**
     * The first call starts a thread that never exits; later calls, as on a recreated surface, do
     * nothing. Every 1000 ms it stores in INTERVAL the milliseconds since its last wake. Right
     * after a resume flag it stores exactly INTERVAL_MAX instead and clears the flag.
     */
    public void startGuard()
    {
        if (guardStarted)
        {
            return;
        }
        guardStarted = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    try
                    {
                        long nowTime = System.currentTimeMillis();
                        if (GameContext.GUARD_STATUS_ON_RESUME)
                        {
                            INTERVAL = INTERVAL_MAX;
                            GameContext.GUARD_STATUS_ON_RESUME = false;
                        }
                        else
                        {
                            INTERVAL = nowTime - guardStartTime;
                        }
                        guardStartTime = nowTime;
                        Thread.sleep(INTERVAL_MAX);
                    }
                    catch (Throwable e)
                    {
                        // Any throwable, including an interrupt of the sleep, is only logged and
                        // the loop goes on.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Written by the guard thread on each pass; it is the reference point for the next INTERVAL.
     */
    private long guardStartTime;

    /**
     * Per instance, so each renderer object starts its own guard thread on its first surface
     * creation.
     */
    private boolean guardStarted;

    // 每秒钟的纳秒数
    public static final long NANOSECONDSPERSECOND = 1000000000L;

    // 每毫秒的纳秒数
    public static final long NANOSECONDSPERMILLISECOND = 1000000;

    /**
     * Both the guard's sleep length in milliseconds and the value it reports right after a resume.
     */
    public static final long INTERVAL_MAX = 1000;

    /**
     * Latest guard gap in milliseconds, written by the guard thread and public for other code to
     * read.
     */
    public static long INTERVAL = 0;

    public static long timeStart;

    public static long timeend;

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // 锁帧
        long now = System.nanoTime();
        // The previous frame's timestamp was taken before that frame's work and sleep, so this
        // covers a whole frame period.
        long interval = now - mLastTickInNanoSeconds;

        // One-shot setup branch; the flag is cleared at the end, so it runs once each time other
        // code sets it.
        if (GameContext.CAN_INIT_GAME)
        {
            // The analytics event is posted to the main-thread handler instead of being recorded
            // on the GL thread.
            GameContext.HANDLER.post(new Runnable()
            {

                @Override
                public void run()
                {
                    EASdkPlatform.getInstance().recordEvent("StartUpdate", new HashMap<String, Object>());

                }
            });
            // PATH_SDCARD_RES is joined without a separator, so it must already end with one.
            String pathLog = GameContext.PATH_SDCARD_RES + "Log";
            File file = new File(pathLog);
            if (!file.exists())
            {
                file.mkdirs();
            }
            // A copy of the library under PATH_DATA is preferred over the packaged one; the Java2C
            // calls below need one of them loaded first.
            String soFileName = "lib" + "InterfaceJava2C" + ".so";
            File libFile = new File(GameContext.PATH_DATA, soFileName);
            if (!libFile.exists())
            {
                System.loadLibrary("InterfaceJava2C");
            }
            else
            {
                String path = GameContext.PATH_DATA + File.separator + soFileName;
                System.load(path);
            }
            Java2C.initGame(GameContext.WIDTH, GameContext.HEIGHT, pathLog, GameContext.PATH_SDCARD_RES,
                    GameContext.PATH_SDCARD_RES + "lord.project");
            GameContext.GAME_LOGIN = true;
            // CHANNEL_BI_KEY must not be null here, because isEmpty is called on it directly.
            if (!GameContext.CHANNEL_BI_KEY.isEmpty())
            {
                Java2C.setPlatformChannel(GameContext.CHANNEL_BI_KEY);
            }
            Java2C.resetWindow(GameContext.WIDTH, GameContext.HEIGHT);// 设置窗口大小
            GameManager.getInstance().checkAnnouncement();
            GameContext.GAME_STATUS.changeStage(GameContext.ONGOING);
            // 实时获取电池电量

            GameContext.CONTEXT.registerReceiver(new BroadcastReceiver()
            {

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    String action = intent.getAction();
                    if (!Intent.ACTION_BATTERY_CHANGED.equals(action))
                    {
                        return;
                    }
                    // Stores the raw EXTRA_LEVEL value, or 0 when the extra is absent; it is not
                    // divided by EXTRA_SCALE.
                    GameContext.BATTERY_LEVEL = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                }
            }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // Cleared only after every setup step above, so the branch does not repeat on the next
            // frame.
            GameContext.CAN_INIT_GAME = false;
            // Asks for the next frame and returns, so the setup frame neither ticks nor throttles.
            GameManager.getInstance().mGLSurfaceView.requestRender();
            return;
        }
        if (GameManager.onGoing(GameManager.GameStatus.PLAYING))
        {
            // Hands over a result posted from the C2Java side: the ready flag and lockThread are
            // cleared before the string is fired into Lua, so a new result can be posted while
            // this one is handled.
            if (C2Java.GetBackResultSuf())
            {
                String back = C2Java.GetBackResult();
                C2Java.SetBackResultSuf(false);
                C2Java.lockThread = false;
                Java2C.SendEventFireLuaEx(back);
            }
            // The native game advances only while the status is PLAYING.
            Java2C.tick();
        }
        if (interval < sAnimationInterval)
        {
            try
            {
                // Sleeps the rest of the period in whole milliseconds; for example, a 20 ms
                // interval gives (33333333 - 20000000) / 1000000 = 13 ms.
                Thread.sleep((sAnimationInterval - interval) / NANOSECONDSPERMILLISECOND);
            }
            catch (Exception e)
            {
            }
        }
        // Records the start of this frame, before its sleep, for the next interval.
        mLastTickInNanoSeconds = now;
        // With CAN_RENDER_FRAME false, no further frame is requested from here.
        if (GameContext.CAN_RENDER_FRAME)
        {
            GameManager.getInstance().mGLSurfaceView.requestRender();
        }
    }

    public void handleActionDown(int pointerId, float x, float y)
    {
        // Float coordinates are truncated to int before they reach native code.
        Java2C.touchBegin((int) x, (int) y, pointerId);
    }

    public void handleActionUp(int pointerId, float x, float y)
    {
        Java2C.touchEnd((int) x, (int) y, pointerId);
    }

    public void handleActionCancel(int pointerId, float x, float y)
    {
        // A cancelled touch is reported to native code as an ordinary touch end.
        Java2C.touchEnd((int) x, (int) y, pointerId);
    }

    public void handleActionMove(int pointerId, float x, float y)
    {
        Java2C.touchMove((int) x, (int) y, pointerId);
    }

    public void handleOnPause()
    {
        // Pause and resume reach native code only while the game is PLAYING.
        if (GameManager.onGoing(GameManager.GameStatus.PLAYING))
        {
            Java2C.onGamePause();

        }
    }

    public void handleOnResume()
    {
        if (GameManager.onGoing(GameManager.GameStatus.PLAYING))
        {
            Java2C.onGameResume();
        }
    }

    public void handleInsertText(String text)
    {
        // Text editing is delegated to static native methods, which must be registered by a loaded
        // native library before these are called.
        nativeInsertText(text);
    }

    public void handleDeleteBackward()
    {
        nativeDeleteBackward();
    }

    public String getContentText()
    {
        return nativeGetContentText();
    }

    private static native void nativeInsertText(String text);

    private static native void nativeDeleteBackward();

    private static native String nativeGetContentText();

}
