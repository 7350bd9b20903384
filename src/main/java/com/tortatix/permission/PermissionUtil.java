/*
 * Starts a permission request by storing its parameters in package-private static fields and
 * launching PermissionSupportActivity, which reads them in its onCreate. A later call overwrites
 * these fields, so overlapping requests share the latest values.
 */
package com.tortatix.permission;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedHashMap;

public class PermissionUtil {

    static boolean openSettingsOnDeny;
    /**
     * The first, retry and permanently denied tip texts, so it needs length 3.
     */
    static String[] tipTexts;
    static LinkedHashMap<String, String> tipTextMap;
    static PermissionManager.PermissionCallbacks callback;

    /**
     * 通过 PermissionSupportActivity 发起权限申请
     */
    public static void requestPermission(Activity activity, boolean openSettingsOnDeny, String[] tipTexts, LinkedHashMap<String, String> tipTextMap,  PermissionManager.PermissionCallbacks callback){
        // Fields are set before startActivity so they are in place when PermissionSupportActivity
        // reads them.
        PermissionUtil.openSettingsOnDeny = openSettingsOnDeny;

        PermissionUtil.tipTexts = tipTexts;

        PermissionUtil.tipTextMap = tipTextMap;

        PermissionUtil.callback = callback;

        activity.startActivity(new Intent(activity, PermissionSupportActivity.class));

        // Called right after startActivity to suppress the opening animation of the transparent
        // page.
        activity.overridePendingTransition(0, 0);
    }

}
