/*
 * Static reads of device and app facts from the platform: Build fields, the default locale, the
 * secure settings id and the PackageManager. getDeviceId is the exception and comes from AppInfo's
 * store.
 */
package com.tortatix.easdk_base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.tortatix.easdk_base.storage.AppInfo;

import java.util.Locale;

/**
 * Facts about this device and app that the requests send.
 */
public class DeviceInfo {

    /**
     * This installation's id, kept in the store.
     */
    public static String getDeviceId(Context context) {
        return AppInfo.getDeviceId(context);
    }

    public static String getClientDeviceId(Context context) {
        // The platform ANDROID_ID from secure settings, distinct from the stored id that
        // getDeviceId returns.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceLanguage() {
        // BCP 47 tag of the default locale, such as en-US.
        return Locale.getDefault().toLanguageTag();
    }

    public static String getDeviceString() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName of this package, or an empty string when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPhoneSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Device line printed on the recover code image.
     */
    public static String getDeviceInfo(Context context) {
        return getDeviceString() + " Android " + getPhoneSystemVersion();
    }

    /**
     * The store the app was installed from, "" when unknown.
     */
    public static String getChannel(Context context) {
        // The installer's package name as PackageManager reports it; null, as for a side-loaded
        // install, becomes an empty string.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only existence matters: the lookup succeeds when the package is installed and
            // visible to this app, and NameNotFoundException gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
