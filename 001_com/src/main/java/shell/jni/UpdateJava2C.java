package shell.jni;

/**
 * Native update and download functions bound by JNI name. getServerXml() and GetServerXml(int) are
 * separate symbols that differ in case and parameters. Renaming either one, or changing its
 * signature, breaks its native binding.
 */
public class UpdateJava2C
{
    public static native void initHttpJava2C();

    public static native boolean checkPakBag(String fullName, String paraFileName, String paraMd5);

    public static native boolean isDeletePak(String baseVersion, int City);

    public static native boolean getAnnouncementMsgFunction(int type);

    public static native int selectServerCompareVersion();

    public static native boolean getIsValidation();

    public static native int checkVersion(String baseVersion, String curVersion);

    public static native boolean GetIsForceUpdate();

    public static native String getAnnouncementContent();

    public static native void GetServerXml(int cpuCount);

    public static native int updateResPak();

    public static native int updateCrossResPak();

    public static native int downLoadForcePak(String para1, String para2);

    public static native int copyMediaPak(String targetDir, String oriDir);

    public static native int getCurDownLoadSize();

    public static native int getDownLoadSize();

    public static native String getUpVersion();

    public static native String getCurVersion(String para);

    public static native String getBaseVersion(String para);

    public static native void setPlatForm(String para);

    public static native int downLoadCodePak(String para);

    public static native int checkCodeVersion();

    public static native void setCodeVersionChange();

    public static native String getUpdateFileSize(int updateVer);

    public static native boolean validationMedia(int mediaIndex, String baseVersion, String targetFilePath);

    public static native boolean downLoadMediaPak(int updateVer, String targetFilePath);

    public static native void getServerXml();
}
