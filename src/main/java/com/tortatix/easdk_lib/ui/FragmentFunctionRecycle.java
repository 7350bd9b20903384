/*
 * Shows a four-column grid of SDK functions built from text and icon lists passed in the fragment
 * arguments, and acts on each tap according to the tapped icon's resource id. initData copies the
 * lists from the arguments, setupRecycler gives them to FunctionAdapter, and the adapter's click
 * listener forwards the icon id to handleItemClick. Most entries open a fragment inside
 * ActivityFunctionTabItem for a result. The rest show a dialog or toast or call
 * ELvaChatServiceSdk.
 */
package com.tortatix.easdk_lib.ui;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.bean.RoleInfoBean;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.adapter.FunctionAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentFunctionRecycle extends BaseFragment {

    @ViewMapping(str_ID = "recycler_tab_account", type = "id")
    private RecyclerView recyclerView;

    private CommonLoginBean loginBean;

    /**
     * Both lists start empty; initData replaces them with the argument lists, which are null if
     * the matching key is absent from the bundle.
     */
    private List<String> texts = new ArrayList<>();
    private List<Integer> images = new ArrayList<>();

    /**
     * imageId is an icon id, not a position. Each branch compares it to an id looked up by name, so
     * distinct ids match one branch only. Tab items use request code 10011, account deletion uses
     * 10015.
     */
    private void handleItemClick(int imageId) {
        if (imageId == Prefs.getResId(activity, "ea_account_account_info")) {
            startTabItem(FragmentPersonHome.class, null);
        }
        if (imageId == Prefs.getResId(activity, "ea_account_bind")) {
            bindAccount();
        }
        if (imageId == Prefs.getResId(activity, "ea_account_update_phone")) {
            startTabItem(FragmentPhoneChange.class, null);
        }
        if (imageId == Prefs.getResId(activity, "ea_account_find_guest")) {
            startTabItem(FragmentFindGuest.class, null);
        }
        if (imageId == Prefs.getResId(activity, "ea_account_watch_recover")) {
            startTabItem(FragmentWatchRecover.class, null);
        }
        if (imageId == Prefs.getResId(activity, "ea_account_set_pwd")) {
            startTabItem(FragmentChangePassword.class, null);
        }
        if (imageId == Prefs.getResId(activity, "ea_account_agreement")) {
            //用户协议
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_only_show", true);
            startTabItem(FragmentUserAgreement.class, bundle);
        }
        if (imageId == Prefs.getResId(activity, "ea_account_sign_out")) {
            //退出登录
            new AlertDialog.Builder(activity).setTitle(Prefs.getStringRes(activity, "ea_lib_alert_title")).setMessage(Prefs.getStringRes(activity, "ea_lib_alert_logout_text")).setPositiveButton(Prefs.getStringRes(activity, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sign-out clears the session first, then reports to the logout callback if
                    // one is set, then finishes the activity.
                    SdkSession.getInstance().clearSession();
                    if (SdkSession.getInstance().getLogoutCallback() != null) {
                        SdkSession.getInstance().getLogoutCallback().onLogoutSuccess();
                    }
                    finishActivity();

                    // The float window is hidden only when isOptionEnabled is set.
                    if (SdkSession.getInstance().isOptionEnabled()) {
                        FloatWindow.getInstance().hideFloatWindow();
                    }
                }
            }).setNegativeButton(Prefs.getStringRes(activity, "ea_lib_alert_cancel_text"), new DialogInterface.OnClickListener() {
                // Cancel only dismisses the dialog.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }


        //帮助
        if (imageId == Prefs.getResId(activity, "ea_help_faq")) {
            ELvaChatServiceSdk.showFAQs();
        }
        if (imageId == Prefs.getResId(activity, "ea_help_robot")) {

            // When the SDK is initialised, the chat opens only if both role info and player are
            // known; otherwise the tap does nothing. When the SDK is not initialised,
            // FragmentCustomService opens in ActivitySetting instead.
            if (SdkSession.getInstance().isSdkInitialized()) {
                RoleInfoBean roleInfoBean = SdkSession.getInstance().getRoleInfoBean();
                PlayerBean playerBean = SdkSession.getInstance().getPlayerBean();
                if (roleInfoBean != null && playerBean != null) {
                    // The last argument is "1" when showVip is set, otherwise "0".
                    ELvaChatServiceSdk.showElva(playerBean.getUsername(),playerBean.getPlayer_id(), roleInfoBean.getGame_server_id(), SdkSession.getInstance().isShowVip() ? "1" : "0");
                }
            } else {
                //跳转独立页面
                Intent intent = ActivitySetting.createIntent(activity, FragmentCustomService.class);
                activity.startActivity(intent);
            }
        }
        if (imageId == Prefs.getResId(activity, "ea_help_person")) {
            // Unlike the robot entry, this one does not check initialisation; a missing role or
            // player makes the tap do nothing.
            RoleInfoBean roleInfoBean = SdkSession.getInstance().getRoleInfoBean();
            PlayerBean playerBean = SdkSession.getInstance().getPlayerBean();
            if (roleInfoBean != null && playerBean != null) {
                ELvaChatServiceSdk.showConversation(playerBean.getPlayer_id(), roleInfoBean.getGame_server_id());
            }
        }
        //社交
        if (imageId == Prefs.getResId(activity, "ea_social_invite_rank")) {
            // The three social entries only show a fixed toast text.
            ToastUtil.getInstance(activity).show("邀请榜");
        }
        if (imageId == Prefs.getResId(activity, "ea_social_award_rank")) {
            ToastUtil.getInstance(activity).show("奖励榜");
        }
        if (imageId == Prefs.getResId(activity, "ea_social_invite")) {
            ToastUtil.getInstance(activity).show("好友邀请");
        }


        //删除
        if (imageId == Prefs.getResId(activity, "ea_account_delete")) {
            Intent deleteAccount = ActivityFunctionTabItem.createIntent(activity, FragmentDeleteAccount.class,null);
            activity.startActivityForResult(deleteAccount,10015);
        }
    }

    @Override
    protected View createView(View parentView) {
        initBase();
        ConstraintLayout root = (ConstraintLayout) activity.getLayoutInflater().inflate(Prefs.getLayoutRes(activity, "ea_fragment_tab_account"), null);
        // Injection fills recyclerView, which setupRecycler uses right after.
        ViewInjector.inject(this, root);
        setupRecycler();
        return root;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Without arguments, the empty default lists remain in place.
        if (bundle == null) {
            return;
        }
        texts = bundle.getStringArrayList("bundle_texts");
        images = bundle.getIntegerArrayList("bundle_images");
    }

    private void setupRecycler() {
        // Four items go in each row; for example, 10 functions fill rows of 4, 4 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter receives the lists the fields hold at this moment, so argument entries
        // appear only if initData has already replaced them.
        FunctionAdapter functionAdapter = new FunctionAdapter(activity, texts, images);

        functionAdapter.setClickListener(new FunctionAdapter.FunctionClickListener() {
            @Override
            public void onFunctionClick(int imageId) {
                handleItemClick(imageId);
            }
        });

        recyclerView.setAdapter(functionAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindAccount() {
        // Reads the login bean fresh from the session on each tap; a null bean makes the tap do
        // nothing.
        loginBean = SdkSession.getInstance().getCommonLoginBean();
        if (loginBean != null) {
            // Login types other than "ge" and "au" open FragmentPhoneLogin with ea_bind true and
            // ea_need_login false; those two types go to FragmentUserBind instead.
            if (!"ge".equals(loginBean.getLogin_type()) && !"au".equals(loginBean.getLogin_type())) {
                //绑定注册用户
                Bundle bundle = new Bundle();
                bundle.putBoolean("ea_bind", true);
                bundle.putBoolean("ea_need_login", false);
                startTabItem(FragmentPhoneLogin.class, bundle);
            } else {
                // A thirds list with more than one entry stops here with a toast. For example, two
                // entries block the bind screen, while null, empty or one entry lets it open.
                if (loginBean.getThirds() != null && loginBean.getThirds().size() > 1) {
                    ToastUtil.getInstance(activity).show(Prefs.getStringRes(activity, "ea_lib_has_bind_all_third_hint"));
                    return;
                }
                startTabItem(FragmentUserBind.class, null);
            }
        }
    }

    /**
     * Every tab screen is launched through here with request code 10011, so results come back to
     * the hosting activity under that code.
     */
    public void startTabItem(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = ActivityFunctionTabItem.createIntent(activity, fragmentClass, bundle);
        activity.startActivityForResult(intent, 10011);
    }
}
