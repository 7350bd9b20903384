package com.tortatix.permission;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedHashMap;

/**
 * Passes arguments to PermissionSupportActivity through static fields. Each call overwrites them,
 * and they stay set after the flow ends.
 */
public class PermissionUtil {

    static boolean showRationale;
    /**
     * Used as the tip-text array, so it needs length 3.
     */
    static String[] permissions;
    static LinkedHashMap<String, String> tipTextMap;
    static PermissionManager.PermissionCallbacks callback;

    /**
     * 通过 PermissionSupportActivity 发起权限申请
     */
    public static void requestPermission(Activity activity, boolean showRationale, String[] permissions, LinkedHashMap<String, String> perMap,  PermissionManager.PermissionCallbacks callback){
        PermissionUtil.showRationale = showRationale;

        PermissionUtil.permissions = permissions;

        PermissionUtil.tipTextMap = perMap;

        PermissionUtil.callback = callback;

        activity.startActivity(new Intent(activity, PermissionSupportActivity.class));

        // Suppresses the opening transition of the transparent activity.
        activity.overridePendingTransition(0, 0);
    }

}
