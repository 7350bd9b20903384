/*
 * Drives one runtime-permission request for a host Activity through dialogs. startRequest sorts
 * the permissions given as keys of tipTextMap into granted and pending, shows an explanation
 * dialog, and asks the system for the pending ones. The host must forward
 * onRequestPermissionsResult and onActivityResult here; these move permissions from pending into
 * granted or permanently denied. Then a retry dialog, a permanently-denied dialog (optionally
 * leading to the app settings page), or the end of the flow follows, where PermissionCallbacks
 * gets the three lists and the host activity is finished. requestIdle blocks a new request until
 * the current flow ends.
 */
package com.tortatix.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限管理工具类，申请权限
 */
public class PermissionManager {

    /**
     * All three lists are rebuilt on each startRequest and stay null before the first one.
     */
    private List<String> grantedPermissions;// 已授权的权限
    private List<String> pendingPermissions;// 尚未获得授权的权限
    private List<String> deniedPermissions;// 被拒绝的权限

    /**
     * Index 0 heads the first dialog, 1 the retry dialog and 2 the permanently-denied dialog.
     */
    private String[] tipTexts;// 权限解释语句

    private Activity activity;

    /**
     * 权限回调
     */
    PermissionCallbacks callbacks;

    private int requestCode;
    /**
     * Insertion order decides the order of the permissions in every dialog and in the system
     * request.
     */
    private LinkedHashMap<String, String> tipTextMap;// 权限集合（key为权限，value为解释语句）

    private boolean openSettingsOnDeny;// 存在永久拒绝时是否直接打开app权限设置页面

    /**
     * Set false by startRequest and back to true on each path that ends the flow or opens the
     * settings page.
     */
    private boolean requestIdle = true;// 权限申请流程结束

    /**
     * Lets onActivityResult tell the return from the settings page apart from other results;
     * PermissionSupportActivity uses 69890 for its permission request code.
     */
    private final int appSettingsRequestCode = 69889;// app权限设置页面请求码

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 检查权限结果
     */
    private int checkPermissionGranted(Context context, String permission) {
        int permissionResult;
        // Checks against this process's own pid and uid, giving PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        permissionResult = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        return permissionResult;
    }

    /**
     * Resolves resources by name in the host package at runtime; getIdentifier gives 0 for an
     * unknown name, so the perm_confirm, perm_retry, perm_cancel, perm_warn and perm_setting
     * strings must exist or getString throws.
     */
    private int getResourceId(String resourceName, String resType) {
        int resourceId = activity.getResources().getIdentifier(resourceName,
                resType, activity.getPackageName());
        return resourceId;
    }

    private String getStringResource(String resourceName) {
        return activity.getResources().getString(getResourceId(resourceName, "string"));
    }

    /**
     * 强制打开权限设置页面
     */
    private void openAppSettings() {
        // Opens this app's details page; the return comes to onActivityResult with
        // appSettingsRequestCode.
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivityForResult(intent, appSettingsRequestCode);
    }

    /**
     * 中间逻辑，无界面弹窗
     * 判断权限集合中每个权限对应是否授权，得出已授权和待申请权限
     * 返回是否全部已授权
     */
    private boolean checkPermissions(Context context, LinkedHashMap<String, String> tipTextMap) {
        List<String> permissions = new ArrayList<>();
        for (Map.Entry<String, String> keyPair : tipTextMap.entrySet()) {
            permissions.add(keyPair.getKey());
        }
        // Before Android 6.0 permissions are granted at install, so every key is marked granted
        // and pending stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("PermissionManager", "hasPermissions: API version < M, returning true by default");

            // 如果系统版本小于6.0，则返回true
            grantedPermissions.addAll(permissions);
            return true;
        }

        boolean granted;

        for (String permission : permissions) {
            int result = checkPermissionGranted(context, permission);
            granted = result == PackageManager.PERMISSION_GRANTED;
            Log.d("PermissionManager", "权限 " + permission + (granted ? "已授权" : "无权限" ));
            // The contains checks keep each list free of duplicates when a permission is seen
            // again.
            if (granted) {
                if (!grantedPermissions.contains(permission)) {
                    grantedPermissions.add(permission);
                }
            } else {
                if (!pendingPermissions.contains(permission)) {
                    pendingPermissions.add(permission);
                }
            }
        }

        return pendingPermissions.size() == 0;
    }

    /**
     * 兼容6.0以下
     */
    private void requestPermissionsCompat(Activity activity, String[] permissions, int requestCode) {
        // Below Android 6.0 this does nothing and no result callback follows; checkPermissions
        // already returns true there, so the flow does not reach here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 申请一组权限
     */
    private void requestPendingPermissions(Activity activity, List<String> permissions) {
        requestPermissionsCompat(activity, permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * 弹框提示未被授权的权限，确认后发起申请
     */
    private void showFirstTipsDialog(Context context) {
        // The explanations are inserted as HTML and rendered bold by Html.fromHtml; with
        // tipTexts[0]="Needed" and one pending camera entry "Camera" the text is "Needed:
        // <b>Camera</b> ".
        StringBuilder tips = new StringBuilder(tipTexts[0] + ":");// 加粗显示权限解释字串
        for (int i = 0; i < pendingPermissions.size(); i++) {
            tips.append(" <b>" + tipTextMap.get(pendingPermissions.get(i)) + "</b> ");
        }
        Log.d("PermissionManager", "First Tips:\n" + tips);
        // Not cancelable and with only a confirm button, so the user can only go on to the system
        // request.
        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(Html.fromHtml(tips.toString()))
                .setCancelable(false)//设置不可以用"返回键"关闭Dialog
                .setPositiveButton(getStringResource("perm_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPendingPermissions(activity, pendingPermissions);
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 设置存在永久拒绝时是否打开app权限设置页面，并开始获取权限
     */
    public void requestPermissionsWithRationale(int requestCode, boolean openSettingsOnDeny, String[] tipTexts, LinkedHashMap<String, String> permissionMap, PermissionCallbacks callbacks) {
        // Stores the deny behaviour first because showPermanentlyDeniedDialog reads it later in
        // the same flow.
        this.openSettingsOnDeny = openSettingsOnDeny;
        startRequest(requestCode, tipTexts, permissionMap, callbacks);
    }

    /**
     * 开始获取 权限
     *
     * @param requestCode    请求码
     * @param tipTexts       第一次提示、重试提示和永久拒绝提示
     * @param permissionMap 待申请的权限与权限解释字符串对应关系集合
     * @param callbacks      权限申请回调接口实现
     */
    public void startRequest(int requestCode,  String[] tipTexts,LinkedHashMap<String, String> permissionMap, PermissionCallbacks callbacks) {
        // The length check runs before the busy check, so a wrong array throws even while another
        // flow is running.
        if (tipTexts.length != 3) {
            throw new IllegalArgumentException("参数错误：传入的解释语句字符串数组长度应为3，分别对应第一次提示、重试提示和永久拒绝提示");
        }
        // A busy manager shows a toast and returns without calling the new callbacks.
        if (!requestIdle) {
            Toast.makeText(activity, "之前的权限流程尚未结束，不能进行新的申请", Toast.LENGTH_SHORT).show();
            return;
        }
        requestIdle = false;
        this.requestCode = requestCode;
        this.tipTexts = tipTexts;
        this.callbacks = callbacks;
        this.tipTextMap = permissionMap;
        grantedPermissions = new ArrayList<>();
        pendingPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        //判断权限集合：如果都已授权返回权限授权结果
        if (checkPermissions(activity, tipTextMap)) {
            requestIdle = true;
            this.callbacks.onPermissionResult(grantedPermissions, pendingPermissions, deniedPermissions);
            activity.finish();
        } else {
            //若有未授权的取弹窗提示申请
            showFirstTipsDialog(activity);
        }
    }

    /**
     * 系统权限授权结果回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != this.requestCode) return;
        String permission;
        // A grant moves a pending permission to granted; a denial where the system no longer
        // offers a rationale counts as permanently denied; a plain denial stays pending. Any
        // result that does not match a pending entry is skipped.
        for (int i = 0; i < permissions.length; i++) {
            permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (!grantedPermissions.contains(permission) && pendingPermissions.contains(permission)) {
                    grantedPermissions.add(permission);
                } else {
                    Log.e("PermissionManager", "onRequestPermissionsResult:::ERROR");
                    continue;
                }
            } else {
                if (isPermanentlyDenied(activity, permission)) {
                    if (!deniedPermissions.contains(permission) && pendingPermissions.contains(permission)) {
                        Log.d("PermissionManager", "永久拒绝：" + permission);
                        deniedPermissions.add(permission);
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            // Reached only by permissions just granted or permanently denied, so plain denials
            // remain pending for the retry dialog.
            pendingPermissions.remove(permission);
        }

        // Pending permissions take priority: the retry dialog is shown even if some are already
        // permanently denied, and the denied dialog comes only once nothing is pending.
        if (pendingPermissions.size() != 0) {// 部分权限未被授权，弹出提醒框
            showRetryDialog(activity);
        } else {
            if (deniedPermissions.size() != 0) {// 被永久拒绝的权限的处理
                showPermanentlyDeniedDialog(activity, deniedPermissions);
            } else {
                if (grantedPermissions.size() != 0) {
                    requestIdle = true;
                    callbacks.onPermissionResult(grantedPermissions, pendingPermissions, deniedPermissions);
                    activity.finish();
                }
            }
        }
    }

    /**
     * 系统应用设置页面打开回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the settings page returns, each permanently denied permission is checked again and
        // moved to granted if now allowed; if any is still missing the denied dialog is shown
        // again.
        if (requestCode == appSettingsRequestCode) {
            boolean allGranted = true;// 判断被永久拒绝的权限是否已授权
            Iterator<String> iterator = deniedPermissions.iterator();// 被永久拒绝的权限的处理
            String permission;
            while (iterator.hasNext()) {
                permission = iterator.next();
                int result = checkPermissionGranted(activity, permission);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permission);
                    iterator.remove();
                } else {
                    allGranted = false;
                }
            }
            if (allGranted) {
                callbacks.onPermissionResult(grantedPermissions, pendingPermissions, deniedPermissions);
                activity.finish();
            } else {
                showPermanentlyDeniedDialog(activity, deniedPermissions);
            }
        }
    }

    /**
     * 本回调为每次申请权限时的总回调，会在每次最后申请权限结束时回调该方法
     */
    public interface PermissionCallbacks {
        /**
         * 系统权限申请结果，需要在这里对权限结果进行判断
         *
         * @param grantedPermissions  已授权的权限
         * @param pendingPermissions  未获得授权的权限集合
         * @param permanentlyDeniedPermissions 本次已拒绝的权限集合（拒绝时选择了【不再提示】）
         */
        void onPermissionResult(List<String> grantedPermissions, List<String> pendingPermissions, List<String> permanentlyDeniedPermissions);
    }

    /**
     * 显示重试提示弹窗
     */
    private void showRetryDialog(Context context) {
        // Lists both the pending and the permanently denied permissions, but the retry button asks
        // again only for the pending ones, since the system no longer prompts for the others.
        StringBuilder message = new StringBuilder(tipTexts[1] + ":");
        String permission;
        for (int i = 0; i < pendingPermissions.size(); i++) {
            permission = pendingPermissions.get(i);
            message.append(" <b>" + tipTextMap.get(permission) + "</b> ");
        }
        for (int i = 0; i < deniedPermissions.size(); i++) {
            permission = deniedPermissions.get(i);
            message.append(" <b>" + tipTextMap.get(permission) + "</b> ");
        }
        Log.d("PermissionManager", "Retry Tips:\n" + message);
        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(Html.fromHtml(message.toString()))
                .setCancelable(false)//设置不可以用"返回键"关闭Dialog
                .setPositiveButton(getStringResource("perm_retry"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPendingPermissions(activity, pendingPermissions);
                    }
                }).setNegativeButton(getStringResource("perm_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling ends the flow with the lists as they stand, so pending can
                        // still hold permissions.
                        requestIdle = true;// 权限申请流程结束，置为空闲
                        callbacks.onPermissionResult(grantedPermissions, pendingPermissions, deniedPermissions);
                        activity.finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * 是否永久拒绝判断：拒绝时选择不再提醒，则返回true
     * 回调中调用，每个未授权的权限都执行一次
     */
    private boolean isPermanentlyDenied(Activity activity, String permission) {
        // Called right after a denial, where a false rationale result means the user chose not to
        // be asked again.
        return !shouldShowRationale(activity, permission);
    }

    /**
     * 是否应显示权限申请说明，系统版本小于6.0时返回false
     */
    private boolean shouldShowRationale(Activity activity, String permission) {
        boolean shouldShowRationale = false;
        // Below Android 6.0 there is no rationale API, so false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return shouldShowRationale;
        }
        shouldShowRationale = activity.shouldShowRequestPermissionRationale(permission);
        return shouldShowRationale;
    }

    /**
     * 显示拒绝提示
     * 回调中判断申请永久拒绝权限集合不为空时，提醒用户开启权限的提示弹窗；
     */
    private void showPermanentlyDeniedDialog(Context context, List<String> permissions) {
        // Built from the list passed in, which the callers give as deniedPermissions.
        StringBuilder tips = new StringBuilder(tipTexts[2] + ":");
        for (int i = 0; i < permissions.size(); i++) {
            tips.append(" <b>" + tipTextMap.get(permissions.get(i)) + "</b> ");
        }
        Log.d("PermissionManager", "PermanentlyDenied Tips:\n" + tips);
        AlertDialog alertDialog;
        // With openSettingsOnDeny the only button opens the settings page and the flow continues
        // in onActivityResult; otherwise confirming ends the flow and passes the denied list as
        // the third argument.
        if (openSettingsOnDeny) {
            alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(getStringResource("perm_warn"))
                    .setCancelable(false)//设置不可以用"返回键"关闭Dialog
                    .setMessage(Html.fromHtml(tips.toString()))
                    .setPositiveButton(getStringResource("perm_setting"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestIdle = true;
                            openAppSettings();
                        }
                    })
                    .create();
        } else {
            alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(getStringResource("perm_warn"))
                    .setCancelable(false)//设置不可以用"返回键"关闭Dialog
                    .setMessage(Html.fromHtml(tips.toString()))
                    .setPositiveButton(getStringResource("perm_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestIdle = true;// 权限申请流程结束，置为空闲
                            callbacks.onPermissionResult(grantedPermissions, pendingPermissions, permissions);
                            activity.finish();
                        }
                    })
                    .create();
        }
        alertDialog.show();
    }

}
