/*
 * Recovers a guest account from a numeric game ID and a numeric code typed by the user. A tap on
 * the ensure button validates both fields, asks for write storage permission and, once any
 * permission is granted, runs PlayerRecoverTask with the values saved in playerId and playerCode.
 * The task's success callback keeps the result in loginResult and shows a dialog that cannot be
 * cancelled. OK reports the result to the session's login callback and finishes the activity at
 * once, while Bind opens FragmentUserBind and leaves the reporting to onFragmentResult.
 */
package com.tortatix.easdk_lib.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.PlayerLoginResultBean;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.StringUtil;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.PlayerRecoverTask;
import com.tortatix.permission.PermissionManager;
import com.tortatix.permission.PermissionUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 找回游客：通过游戏ID和验证码找回原游客账号
 */
public class FragmentFindGuest extends BaseFragment {

    private LinearLayout rootLayout;
    @ViewMapping(str_ID = "ea_recover_header", type = "id")
    private SdkHeadTitleView headTitleView;
    //用户输入的游戏ID
    @ViewMapping(str_ID = "ea_player_id", type = "id")
    private EditText playerIdInput;
    //用户输入的验证码
    @ViewMapping(str_ID = "ea_code", type = "id")
    private EditText codeInput;
    //确定按钮
    @ViewMapping(str_ID = "ea_find_guest_ensure", type = "id")
    private Button ensureButton;

    /**
     * Overwritten from the inputs on every tap of the ensure button, before validation runs; the
     * permission callback reads these fields afterwards when it builds the task.
     */
    private String playerId;
    private String playerCode;
    private CommonLoginBean loginBean;

    /**
     * Null until the recover task reports success; onFragmentResult reports nothing while it is
     * null.
     */
    private PlayerLoginResultBean loginResult;

    @Override
    protected View createView(View parentView) {
        initBase();
        rootLayout = (LinearLayout) activity.getLayoutInflater().inflate(Prefs.getLayoutRes(activity, "ea_fragment_find_guest_account"), null);
        // Injection has to come before initViews, which dereferences the @ViewMapping fields
        // filled here.
        ViewInjector.inject(this, rootLayout);
        initViews();
        // setOnClickListener marks the view clickable even when given null, so taps on empty parts
        // of the root are consumed here instead of reaching views beneath it.
        rootLayout.setOnClickListener(null);
        return rootLayout;
    }

    private void initViews() {
        headTitleView.setLeftVisibility(View.VISIBLE);
        headTitleView.setTitleText(Prefs.getStringRes(activity, "ea_lib_find_recover_code_text"));
        headTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                closeFragment();
            }

            // The close action does nothing on this screen; back is the path that calls
            // closeFragment.
            @Override
            public void clickNavClose() {
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows one toast and stops. For example, an ID of
     * "12a" fails the digit check, so the code is never looked at. Only two non-empty digit
     * strings, as judged by StringUtil.isDigits, lead to the permission request.
     */
    private void validateAndSubmit() {
        playerId = playerIdInput.getText().toString();
        playerCode = codeInput.getText().toString();
        if (playerId.length() == 0) {
            ToastUtil.getInstance(activity).show(Prefs.getStringRes(activity, "ea_recover_code_num_hint_text"));
        } else if (!StringUtil.isDigits(playerId)) {
            ToastUtil.getInstance(activity).show(Prefs.getStringRes(activity, "ea_lib_error_player_id_not_num_text"));
        } else if (playerCode.length() == 0) {
            ToastUtil.getInstance(activity).show(Prefs.getStringRes(activity, "ea_recover_code_player_id_hint_text"));
        } else if (!StringUtil.isDigits(playerCode)) {
            ToastUtil.getInstance(activity).show(Prefs.getStringRes(activity, "ea_lib_error_player_code_not_num_text"));
        } else {
            requestPermissionThenFind();
        }
    }

    /**
     * 申请权限后找回账号
     */
    private void requestPermissionThenFind() {
        String[] notes = new String[]{Prefs.getStringRes(activity,"ea_lib_permission_tip_first"), Prefs.getStringRes(activity,"ea_lib_permission_tip_second"), Prefs.getStringRes(activity, "ea_lib_permission_tip_third")};
        // LinkedHashMap keeps permissions in insertion order; here it holds only write external
        // storage, mapped to its explanation text.
        LinkedHashMap<String, String> permissionMap = new LinkedHashMap<String, String>();
        permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, Prefs.getStringRes(activity, "ea_lib_write_permission_text"));
        PermissionUtil.requestPermission(activity, false, notes, permissionMap, new PermissionManager.PermissionCallbacks() {
            @Override
            public void onPermissionResult(List<String> grantedPermissions, List<String> refusedPermissions, List<String> permanentlyDeniedPermissions) {

                // Only one permission is requested, so a non-empty granted list means storage was
                // granted. A null or empty list shows the not-granted toast, and no task runs.
                if (grantedPermissions != null && grantedPermissions.size() > 0) {
                    new PlayerRecoverTask(activity, findGuestCallback, playerId, playerCode).execute();
                } else {
                    ToastUtil.getInstance(activity).show(Prefs.getStringRes(activity, "ea_lib_not_granted_hint_text"));
                }
            }
        });
    }

    /**
     * The result is stored in loginResult so the bind path can report it later from
     * onFragmentResult.
     */
    private PlayerRecoverTask.PlayerRecoverCallback findGuestCallback = new PlayerRecoverTask.PlayerRecoverCallback() {
        @Override
        public void onPlayerLogin(PlayerLoginResultBean bean) {
            Logger.logDebug("FragmentFindGuest---findGuest alert bind or sure to call success");
            FragmentFindGuest.this.loginResult = bean;
            // The result is stored before the dialog opens because both buttons read loginResult;
            // setCancelable(false) means the user must pick OK or Bind.
            new AlertDialog.Builder(getActivity()).setTitle(Prefs.getStringRes(getActivity(), "ea_lib_alert_title")).setMessage(Prefs.getStringRes(getActivity(), "ea_lib_recover_code_other_mind")).setNegativeButton(Prefs.getStringRes(getActivity(), "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no login callback registered, nothing is reported, but the activity
                    // still finishes.
                    if (SdkSession.getInstance().getLoginCallback() != null) {
                        SdkSession.getInstance().getLoginCallback().onLoginSuccess(loginResult.getPlayer_id(), loginResult.getServer_authcode());
                    }
                    getActivity().finish();
                }
            }).setPositiveButton(Prefs.getStringRes(getActivity(), "ea_lib_alert_bind_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //去绑定
                    Bundle bundle = new Bundle();
                    // This flag returns through onFragmentResult after binding, which then reports
                    // the stored result.
                    bundle.putBoolean("ea_recover_bind", true);
                    startFragment(FragmentUserBind.class, bundle);
                }
            }).setCancelable(false).show();
        }
    };

    @Override
    protected void initData() {
        // Reads the session's current login bean each time data is initialised.
        loginBean = SdkSession.getInstance().getCommonLoginBean();
    }

    @Override
    protected void onFragmentResult(Bundle bundle) {
        super.onFragmentResult(bundle);
        Logger.logDebug("FragmentFindGuest---findGuest task go to this view ");

        // A null bundle, or one without ea_recover_bind set to true, leaves the screen as it is.
        if (bundle == null) {
            return;
        }
        if (bundle.getBoolean("ea_recover_bind", false)) {
            IEASdkAPICallback.ISdkLoginCallback loginCallback = SdkSession.getInstance().getLoginCallback();
            // Without a login callback the method returns early and the activity stays open.
            if (loginCallback == null) {
                return;
            }
            // If the recovery result is still null, nothing is reported and the activity is not
            // finished.
            if (loginResult != null) {
                loginCallback.onLoginSuccess(loginResult.getPlayer_id(),loginResult.getServer_authcode());
                getActivity().finish();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the focusability cleared in onPause, so both inputs can be edited again after
        // the fragment resumes.
        playerIdInput.setFocusable(true);
        playerIdInput.setFocusableInTouchMode(true);
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both inputs lose focusability while the fragment is paused; onResume sets the same two
        // flags back.
        playerIdInput.setFocusable(false);
        playerIdInput.setFocusableInTouchMode(false);
        codeInput.setFocusable(false);
        codeInput.setFocusableInTouchMode(false);
    }
}
