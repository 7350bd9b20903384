/*
 * Stores the account SDK's values in one private SharedPreferences file: the installation's
 * generated id, ad and attribution ids, config values from the server, the agreement state, role
 * report and exit times, the recover code and the APK download size. Each setter writes one key
 * and its getter reads it back; a missing string gives null, and numbers and flags fall back to
 * fixed defaults. Several getters have different names from their setters, such as savePayChannel
 * with getPlatform and setPrivacy with getAgreementUrl, so the keys, not the method names, tie the
 * values together.
 */
package com.tortatix.easdk_base.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * The account SDK's persistent store (SharedPreferences). The config the server sends, the ids
 * of this device and app, and the values the SDK keeps between runs. A value that callers read
 * under another name than the one it is saved under is read here from the same key.
 */
public class AppInfo {
    private static final String PREFS_NAME = "easdk_app_info";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means any Context passed in reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        // Returns null, not an empty string, for a key that was never written.
        return prefs(context).getString(key, null);
    }

    // ---- log text

    public static String getAppSummary(Context context) {
        // Stays empty if the package lookup throws, so the summary still names the package.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "app: " + context.getPackageName() + " " + version;
    }

    public static String getDeviceSummary(Context context) {
        // Calls getDeviceId, so building this text on first use also creates and stores the device
        // id.
        return "device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), device id " + getDeviceId(context);
    }

    // ---- ids

    /**
     * This installation's id, made once and kept.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = getString(context, "device_id");
        // synchronized stops two first calls in this process from each making a different UUID,
        // and commit writes the id to disk before returning instead of in the background.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("device_id", id).commit();
        }
        return id;
    }

    public static void saveAppsFlyerUid(Context context, String uid) {
        putString(context, "af_id", uid);
    }

    public static String getAfId(Context context) {
        return getString(context, "af_id");
    }

    public static void saveAdvertisingId(Context context, String adId) {
        putString(context, "ad_id", adId);
    }

    public static String getAdId(Context context) {
        return getString(context, "ad_id");
    }

    public static void savePayChannel(Context context, String channel) {
        putString(context, "platform", channel);
    }

    public static String getPlatform(Context context) {
        return getString(context, "platform");
    }

    public static String getSource(Context context) {
        return getString(context, "source");
    }

    public static void savePushToken(Context context, String token) {
        putString(context, "push_token", token);
    }

    public static String getPushToken(Context context) {
        return getString(context, "push_token");
    }

    // ---- config from the server

    public static void setCleanPrivacy(Context context, boolean clean) {
        // Only true has an effect: it sets agreement_show so the agreement is shown again, and
        // false leaves the stored state as it is.
        if (clean) {
            setAgreementShow(context, true);
        }
    }

    public static void setServerTimeOffset(Context context, long offset) {
        prefs(context).edit().putLong("server_time_offset", offset).apply();
    }

    public static long getServerTimeOffset(Context context) {
        // Reads 0 when no offset was ever stored.
        return prefs(context).getLong("server_time_offset", 0L);
    }

    public static void setAnnouncementUrl(Context context, String url) {
        putString(context, "announcement_url", url);
    }

    public static String getAnnouncementUrl(Context context) {
        return getString(context, "announcement_url");
    }

    public static void setPrivacy(Context context, String url) {
        putString(context, "privacy", url);
    }

    /**
     * Reads the "privacy" key that setPrivacy writes.
     */
    public static String getAgreementUrl(Context context) {
        return getString(context, "privacy");
    }

    public static String getUserAgreementContent(Context context) {
        // Returns the same stored privacy value as getAgreementUrl, not separate content.
        return getAgreementUrl(context);
    }

    public static void setCustomerServiceUrl(Context context, String url) {
        putString(context, "customer_service_url", url);
    }

    public static String getCustomServiceUrl(Context context) {
        return getString(context, "customer_service_url");
    }

    public static void setUploadUrl(Context context, String url) {
        putString(context, "upload_url", url);
    }

    public static String getUploadUrl(Context context) {
        return getString(context, "upload_url");
    }

    public static void setShowLog(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_log", show).apply();
    }

    public static boolean isLogEnabled(Context context) {
        // Logging stays off until setShowLog(true) has been stored.
        return prefs(context).getBoolean("show_log", false);
    }

    public static void setKey(Context context, String key) {
        putString(context, "sign_key", key);
    }

    public static String getSignKey(Context context) {
        return getString(context, "sign_key");
    }

    public static void setDebugMode(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug_mode", debug).apply();
    }

    public static boolean isDebugMode(Context context) {
        return prefs(context).getBoolean("debug_mode", false);
    }

    // ---- user agreement

    public static void setAgreementShow(Context context, boolean show) {
        prefs(context).edit().putBoolean("agreement_show", show).apply();
    }

    public static boolean needUserAgreement(Context context) {
        // Defaults to true, so on a fresh install the agreement is needed until
        // setAgreementShow(false) is stored.
        return prefs(context).getBoolean("agreement_show", true);
    }

    public static void setAgreeTime(Context context, String time) {
        putString(context, "agree_time", time);
    }

    public static String getAgreeTime(Context context) {
        return getString(context, "agree_time");
    }

    // ---- role report times

    public static void saveRoleInfoTime(Context context, String time) {
        putString(context, "role_info_time", time);
    }

    public static String getBeginTime(Context context) {
        // Reads the role_info_time string that saveRoleInfoTime writes.
        return getString(context, "role_info_time");
    }

    public static void saveLastExitTime(Context context, String time) {
        putString(context, "last_exit_time", time);
    }

    public static String getFinishTime(Context context) {
        // Reads the last_exit_time string that saveLastExitTime writes.
        return getString(context, "last_exit_time");
    }

    // ---- recover code

    public static void saveRecoverCode(Context context, String code) {
        putString(context, "recover_code", code);
    }

    public static String getRecoverCode(Context context) {
        return getString(context, "recover_code");
    }

    public static void saveResetTime(Context context, long time) {
        prefs(context).edit().putLong("reset_time", time).apply();
    }

    public static long getResetTime(Context context) {
        // Returns -1 when no reset time was ever saved, which keeps that case apart from a stored
        // time of 0.
        return prefs(context).getLong("reset_time", -1L);
    }

    // ---- apk download

    public static void saveApkTotalSize(Context context, long size) {
        prefs(context).edit().putLong("apk_total_size", size).apply();
    }

    public static long getSavedApkTotalSize(Context context) {
        // Returns 0 when no size has been saved.
        return prefs(context).getLong("apk_total_size", 0L);
    }
}
