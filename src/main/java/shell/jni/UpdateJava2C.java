/*
 * Declares native update, version, server-list and announcement functions bound by JNI name, with
 * no Java state or logic of its own. C2Java calls several of them directly on its own calling
 * thread rather than posting them to the handler, so whatever time they take is spent on that
 * thread.
 */
package shell.jni;

/**
 * Native update and download functions bound by JNI name. getServerXml() and GetServerXml(int) are
 * separate symbols that differ in case and parameters. Renaming either one, or changing its
 * signature, breaks its native binding.
 */
public class UpdateJava2C
{
    public static native void initHttpJava2C();

    public static native boolean checkPakBag(String resDir, String media1Md5, String media2Md5);

    public static native boolean isDeletePak(String baseVersion, int City);

    public static native boolean getAnnouncementMsgFunction(int type);

    /**
     * C2Java.selectServerCompareVersion hands its int result back to callers unchanged.
     */
    public static native int selectServerCompareVersion();

    public static native boolean getIsValidation();

    public static native int checkVersion(String resDir, String packageName);

    public static native boolean GetIsForceUpdate();

    public static native String getAnnouncementContent();

    /**
     * C2Java.DownLoadSeverList calls this with 2 on a new worker thread, and sets
     * AppUtil.serverListFinish to true only after this returns.
     */
    public static native void GetServerXml(int cpuCount);

    public static native int updateResPak();

    public static native int updateCrossResPak();

    public static native int downLoadForcePak(String channelId, String apkPath);

    public static native int copyMediaPak(String tempDir, String resDir);

    public static native int getCurDownLoadSize();

    public static native int getDownLoadSize();

    public static native String getUpVersion();

    public static native String getCurVersion(String resDir);

    public static native String getBaseVersion(String resDir);

    public static native void setPlatForm(String channel);

    public static native int downLoadCodePak(String codePakPath);

    public static native int checkCodeVersion();

    public static native void setCodeVersionChange();

    public static native String getUpdateFileSize(int updateType);

    public static native boolean validationMedia(int mediaIndex, String tempDir, String resDir);

    public static native boolean downLoadMediaPak(int mediaIndex, String tempDir);

    /**
     * C2Java.getServerXml reaches this on whatever thread called it.
     */
    public static native void getServerXml();
}
