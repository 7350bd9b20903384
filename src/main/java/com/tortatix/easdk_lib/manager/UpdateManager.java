/*
 * Drives a forced update from the version data held by SdkSession. checkForUpdate compares the
 * installed version code with the server's lowest allowed code and either opens the update dialog
 * or clears a leftover download. The install path runs installApk, then the install-permission
 * request or the settings screen, then startApkInstallIntent. The host Activity must forward its
 * results to onRequestPermissionsResult and onActivityResult, which re-enter that path by request
 * code. Every step finds the APK through the cached getApkDirectory path and the fixed file name
 * iwplay.apk.
 */
package com.tortatix.easdk_lib.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.application.AppContextHolder;
import com.tortatix.easdk_base.bean.VersionDataBean;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.NetworkUtils;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.ApkDownloadTask;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Forced-update flow. It shows a blocking dialog, sends the user either to the Play Store or to an
 * APK download, and installs only an APK with our package name and signatures.
 */
public class UpdateManager {
    /**
     * Stays null until the first getApkDirectory call. After that, every call returns this same
     * string, whatever context is passed.
     */
    private static String apkDirectory;

    /**
     * The dialog can't be cancelled and has only a positive button, so the update path is the
     * user's only way out of it.
     */
    private static void showUpdateDialog(final Context context, final VersionDataBean bean) {
        new AlertDialog.Builder(context)
                .setTitle(Prefs.getString(context, "ea_lib_alert_title"))
                .setMessage("" + bean.getMessage())
                .setPositiveButton(Prefs.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only PayKind.Google goes to the store. Any other kind, or none,
                                // hands the bean's update URL to ApkDownloadTask.
                                if (SdkSession.getInstance().getPayKind() != null
                                        && SdkSession.getInstance().getPayKind() == PayKind.Google) {
                                    openGooglePlayStore(context);
                                } else {
                                    new ApkDownloadTask(context, bean.getUpdate_url()).execute();
                                }
                            }
                        }
                )
                .setCancelable(false)
                .show();
    }

    /**
     * Returns true only when the dialog was shown. For example, a lowest code of 12 and an
     * installed code of 10 gives true. An installed code of 12 gives false and removes any
     * leftover APK. A null bean or null update URL also gives false.
     */
    public static boolean checkForUpdate(final Context context) {
        boolean needToUpdate = false;
        VersionDataBean bean = SdkSession.getInstance().getVersionData();
        if (bean != null && bean.getUpdate_url() != null) {
            // The int minimum is widened to long for the comparison with the installed code.
            int lowest_version_code = bean.getLowest_version_code();
            long currentVersionCode = getVersionCode(context);
            // -1 means the version code lookup failed, and then no update is forced.
            if (currentVersionCode != -1 && currentVersionCode < lowest_version_code) {
                // 需要强更
                needToUpdate = true;
                showUpdateDialog(context, bean);
            }
        }
        // Without a forced update, any iwplay.apk left in the cache directory is removed. That
        // name is repeated at every lookup in this class and must stay the same everywhere.
        if (!needToUpdate) {
            File apkFile = new File(getApkDirectory(context), "iwplay.apk");
            if (apkFile.exists()) {
                try {
                    // The boolean result of delete is ignored, so a failed delete just leaves the
                    // file for the next check.
                    apkFile.delete();
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Logger.logError("UpdateManager---delete apkFile error : " + e.getMessage());
                }
            }
        }
        return needToUpdate;
    }

    /**
     * The result handlers tell the flows apart only by these values and 10005. They must stay
     * distinct from each other and from any request codes the host Activity uses itself.
     */
    private static final int REQUEST_CODE_FOR_GET_INSTALL_PERMISSION = 10008;
    private static final int REQUEST_CODE_FOR_ALLOW_INSTALL_PERMISSON = 10006;
    private static final int REQUEST_CODE_FOR_START_INSTALL_APK = 10010;
    /**
     * The host Activity must forward its permission results here. Only the install permission
     * request code is handled, and only on API 26+.
     */
    public static void onRequestPermissionsResult(Context context,
                                                  int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        if (requestCode == REQUEST_CODE_FOR_ALLOW_INSTALL_PERMISSON) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A grant installs the cached file. A denial or an empty result array opens the
                // per-app unknown-sources screen, and its result returns as
                // REQUEST_CODE_FOR_GET_INSTALL_PERMISSION.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File apkFile = new File(getApkDirectory(context), "iwplay.apk");
                    startApkInstallIntent(context, apkFile);
                } else {
                    openInstallPermissionSettings(context);
                }
            }
        }
    }

    public static void installApk(final Context context, File apkFile) {
        // Below API 26 there is no per-app install permission to check, so the install intent
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager packageManager = context.getPackageManager();
            boolean hasPermission = packageManager.canRequestPackageInstalls();
            Logger.logDebug("UpdateManager---hasPermission = " + hasPermission);
            // Without the permission, the user must confirm a prompt before the system request is
            // made.
            if (!hasPermission) {
                new AlertDialog.Builder(context)
                        .setTitle(Prefs.getString(context, "ea_lib_alert_title"))
                        .setMessage(Prefs.getString(context, "ea_lib_install_permission_hint_text"))
                        .setNegativeButton(Prefs.getString(context, "ea_lib_alert_cancel_text"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel only shows the hint. The APK stays in the cache,
                                        // and nothing retries the install from here.
                                        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_install_new_apk_hint_text"));
                                    }
                                }
                        ).setPositiveButton(Prefs.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The result of this request reaches
                                        // onRequestPermissionsResult only if the Activity forwards
                                        // it.
                                        if (context instanceof Activity) {
                                            ((Activity) context).requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                                                    REQUEST_CODE_FOR_ALLOW_INSTALL_PERMISSON);
                                        } else {
                                            Toast.makeText(context, "init context must be a Activity", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                        ).setCancelable(false)
                        .show();
            } else {
                startApkInstallIntent(context, apkFile);
            }
        } else {
            startApkInstallIntent(context, apkFile);
        }
    }

    /**
     * The host Activity must forward its activity results here. The store result triggers a fresh
     * check, returning from settings retries the install (which checks the permission again), and
     * the installer result shows the not-installed hint because resultCode is never read.
     */
    public static void onActivityResult(Context context,
                                        int requestCode,
                                        int resultCode,
                                        Intent data) {
        // Each branch tests a different code, so at most one runs per result.
        if (requestCode == REQUEST_CODE_FOR_GOOGLE_STORE) {
            // If the app is still below the minimum on return from the store, the blocking dialog
            // opens again.
            checkForUpdate(context);
        }
        if (requestCode == REQUEST_CODE_FOR_GET_INSTALL_PERMISSION) {
            File apkFile = new File(getApkDirectory(context), "iwplay.apk");
            // If the user left the permission off, installApk shows its prompt again.
            installApk(context, apkFile);
        }
        if (requestCode == REQUEST_CODE_FOR_START_INSTALL_APK) {
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_install_new_apk_hint_text"));
        }
    }

    /**
     * Resolved once and cached statically for the process. It prefers the external cache, falls
     * back to the internal one, and uses the app context when given null.
     */
    public static String getApkDirectory(Context context) {
        if (apkDirectory == null) {
            if (context == null) {
                context = AppContextHolder.getContext();
            }
            // External storage is used only when reported available, and then only if
            // getExternalCacheDir returns a directory.
            boolean diskCache = NetworkUtils.isExternalStorageAvailable(context);
            File cacheDir = null;
            if (diskCache) {
                cacheDir = context.getExternalCacheDir();
                // getExternalCacheDir can return null when shared storage is not mounted. That
                // case falls through to the internal cache below.
                if (cacheDir != null) {
                    apkDirectory = cacheDir.getAbsolutePath();
                }
            }
            if (apkDirectory == null) {
                cacheDir = context.getCacheDir();
                apkDirectory = cacheDir.getAbsolutePath();
            }
        }
        return apkDirectory;
    }

    /**
     * True only when the archive's package name equals ours and its signature set equals the
     * installed app's. Signature order is ignored, and a missing or empty list gives false.
     */
    private static boolean isSignedAsInstalledApp(Context context, File file) {
        PackageManager packageManager = context.getPackageManager();
        // GET_SIGNATURES makes the archive lookup fill in signatures, which the set comparison
        // below needs.
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A package name mismatch fails before the installed app is queried at all.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null
                    && new HashSet<>(Arrays.asList(installedInfo.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("UpdateManager---getPackageInfo error : " + e.getMessage());
            return false;
        }
    }

    /**
     * Verification is repeated here, right before launch, so every caller goes through it. That
     * includes the settings and permission paths, which rebuild the file from the cached
     * directory.
     */
    private static void startApkInstallIntent(Context context, File file) {
        // A file that is absent or fails the package and signature check is deleted rather than
        // installed.
        if (file == null || !file.exists() || !isSignedAsInstalledApp(context, file)) {
            Logger.logError("UpdateManager---apk file does not match the installed package");
            if (file != null && file.exists()) {
                try {
                    file.delete();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_install_new_apk_hint_text"));
            return;
        }
        // ACTION_VIEW with the package-archive MIME type set below hands the file to the system
        // installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Starting for a result routes the installer's return to onActivityResult as
        // REQUEST_CODE_FOR_START_INSTALL_APK.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_FOR_START_INSTALL_APK);
        } else {
            ToastUtil.getInstance(context).show("init context must be a Activity instance!");
        }
    }

    private static final int REQUEST_CODE_FOR_GOOGLE_STORE = 10005;
    private static void openGooglePlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market URI carries this app's own package name, so the store opens on its own
        // listing.
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        // Naming the Play Store class makes the intent explicit, so other apps that handle market
        // links can't answer it.
        intent.setClassName("com.android.vending",
                "com.android.vending.AssetBrowserActivity");
        Intent chooser = Intent.createChooser(intent,
                Prefs.getString(context, "ea_lib_choose_play_title"));
        // This checks the explicit Play Store intent, not the chooser. Without that app installed,
        // the user is asked to install Google Play first.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // The store result comes back as REQUEST_CODE_FOR_GOOGLE_STORE and reruns
            // checkForUpdate.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(chooser, REQUEST_CODE_FOR_GOOGLE_STORE);
            } else {
                ToastUtil.getInstance(context).show("init context must be a Activity instance!");
            }
        } else {
            Toast.makeText(context, Prefs.getString(context, "ea_lib_install_google_play_first_text"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_MANAGE_UNKNOWN_APP_SOURCES exists from API 26, and this is reached only from the API
     * 26+ branch.
     */
    private static void openInstallPermissionSettings(Context context) {
        // The package URI opens the toggle for this app alone, not the full list of apps.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        // Returning from settings triggers REQUEST_CODE_FOR_GET_INSTALL_PERMISSION, and installApk
        // then checks the permission again.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_FOR_GET_INSTALL_PERMISSION);
        } else {
            ToastUtil.getInstance(context).show("init context must be a Activity");
        }
    }

    /**
     * Returns the app's own version code, or -1 when the package can't be found. checkForUpdate
     * treats -1 as "don't force an update".
     */
    private static long getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo =packageManager.getPackageInfo(
                    context.getPackageName(), 0);
                // From P on, the long version code is used. Older releases have only the int
                // versionCode.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                    return packageInfo.getLongVersionCode();
                }
                else return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.logError("UpdateManager---getVersionCode error : " + e.getMessage());
            return -1L;
        }
    }
}
