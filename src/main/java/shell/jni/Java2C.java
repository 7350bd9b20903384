/*
 * Declares the native functions that Java code calls to drive the game: startup, the per-frame
 * tick, window resizing, touch input and lifecycle events. They also push results such as edit
 * text, battery level, recording state and account data into native code. None of them has a Java
 * body.
 */
package shell.jni;

public class Java2C
{

    /**
     * Receives the surface size and three paths, and returns a boolean result from native code.
     */
    public static native boolean initGame(int width, int height, String logPath, String resPath, String projectPath);

    public static native void tick();

    public static native void resetWindow(int width, int height);

    /**
     * Each touch call carries its coordinates along with an Id.
     */
    public static native void touchBegin(int x, int y, int Id);

    public static native void touchMove(int x, int y, int Id);

    public static native void touchEnd(int x, int y, int Id);

    public static native void pauseBackGroundMusic();

    public static native void resumeBackGroundMusic();

    public static native void onGamePause();

    public static native void onGameResume();

    public static native void onDestory();

    public static native void soundRecordingStop();

    public static native void soundRecordingPlayStart();

    public static native void setEditTextShow(boolean show);

    public static native void setEditTextResult(String text);

    public static native String getOpentionText();

    public static native void setNewVersion(boolean hasNewVersion);

    public static native void setAccountString(String accountString);

    public static native void setLoginMac(String loginMac);

    /** 更新电量 */
    public static native void setBatteryLevel(int level);

    public static native void SendEventFireLuaEx(String result);

    public static native void SendService(String message);

    public static native void setRecordErrorCode(int errorCode);

    public static native void setRecordParam(String key, int value1, String value2);

    public static native void setRecordDownLoadState();

    public static native void accountChange();

    public static native void setGirlInfo(int type, String info);

    /**
     * Called by C2Java.SendUrlRunnable on the handler's thread. The success flag is queued only
     * after it returns.
     */
    public static native void JCPthreadDownMessage(String url);

    /**
     * Called from C2Java.PlayMovie when a play request comes within 2000 ms of the last accepted
     * one.
     */
    public static native void StopMovie();

    public static native void setPlatformChannel(String channel);

    /**
     * Runs on the worker thread started by C2Java.DownLoadHeroInfo. heroInfoFinish is set once it
     * returns.
     */
    public static native void GetRoleMsg();
}
