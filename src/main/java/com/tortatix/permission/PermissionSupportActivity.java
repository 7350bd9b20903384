/*
 * Hosts one permission request flow in a transparent activity. onCreate reads the parameters that
 * PermissionUtil stored in its static fields, starts a PermissionManager, and forwards system
 * permission results and activity results to it. The manager finishes this activity when the flow
 * ends. If any required static value is null, the activity finishes at once without a request.
 */
package com.tortatix.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 透明的Activity，用于承载权限申请流程
 */
public class PermissionSupportActivity extends Activity {

    private PermissionManager permissionManager;

    /**
     * Kept distinct from PermissionManager's settings-page code 69889 so the two kinds of results
     * are not mixed up.
     */
    private final int  requestCode = 69890;

    /**
     * 获取res目录下的layout资源，传入布局文件名即可
     */
    private int getLayoutId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "layout");
    }
    /**
     * getIdentifier gives 0 for an unknown name, so the layout "activity_permission_support" must
     * exist in the app package.
     */
    private int getResourceId(Context context,String resourceName, String resType) {
        int resourceId = context.getResources().getIdentifier(resourceName,
                resType, context.getPackageName());
        return resourceId;
    }
    /**
     * 背景置为透明
     */
    private void makeBackgroundTransparent() {
        setBackgroundColorValue(Color.TRANSPARENT);
    }

    private View rootView;

    /**
     * 设置背景色
     */
    private void setBackgroundColorValue(int colorValue) {
        // rootView is null until onCreate inflates the layout, so an earlier call has no effect.
        if (rootView != null) {
            rootView.setBackgroundColor(colorValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(getLayoutId(this, "activity_permission_support"), null);
        setContentView(rootView);

        makeBackgroundTransparent();

        // callback is checked too because the manager calls it at the end of every completed flow.
        if (PermissionUtil.tipTexts == null || PermissionUtil.tipTextMap == null || PermissionUtil.callback ==null) {
            finish();
        } else {
            permissionManager = new PermissionManager(this);
            // PermissionUtil.tipTexts must hold exactly three strings or startRequest throws.
            permissionManager.requestPermissionsWithRationale(requestCode, PermissionUtil.openSettingsOnDeny, PermissionUtil.tipTexts, PermissionUtil.tipTextMap, PermissionUtil.callback);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // permissionManager stays null when onCreate finished early, so forwarding is skipped.
        if (permissionManager != null) {
            permissionManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Turning off the transition together with the transparent background keeps the carrier
        // page from being seen on entry and exit.
        overridePendingTransition(0, 0);// 关闭activity的切换动画
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionManager != null) {
            permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



}
