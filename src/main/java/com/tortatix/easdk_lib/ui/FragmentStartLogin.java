/*
 * Builds the start-of-login screen: a quick-login avatar for the remembered account, an optional
 * row of its players, and entry points for phone, Google and Facebook login, plus a guest-recovery
 * link. initData loads the session's login and view beans and creates both login helpers, and
 * createView inflates and injects the views before updateLoginView fills them and wires the
 * clicks. When the current login type is "ge", choosing a third-party option first asks whether to
 * log in or bind. The choice sets bindMode, which the helper callbacks read later to run either
 * UserBindTask on the first player or ThirdLoginTask. onActivityResult forwards results to both
 * helpers so their sign-in flows can finish.
 */
package com.tortatix.easdk_lib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.platform.FacebookLoginHelper;
import com.tortatix.easdk_base.platform.GoogleLoginHelper;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.LoginViewBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.CareerItem;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.GuestLoginTask;
import com.tortatix.easdk_lib.task.PlayerLoginTask;
import com.tortatix.easdk_lib.task.ThirdLoginTask;
import com.tortatix.easdk_lib.task.UserBindTask;
import com.tortatix.permission.PermissionManager;
import com.tortatix.permission.PermissionUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class FragmentStartLogin extends BaseFragment {

    @ViewMapping(str_ID = "ea_login_view_avatar", type = "id")
    private ImageView avatarView;

    @ViewMapping(str_ID = "ea_user_name", type = "id")
    private TextView userNameView;

    @ViewMapping(str_ID = "ea_user_type", type = "id")
    private ImageView userTypeIcon;

    @ViewMapping(str_ID = "ea_login_text", type = "id")
    private TextView loginTextView;

    @ViewMapping(str_ID = "ea_user_login_phone", type = "id")
    private ConstraintLayout phoneLoginLayout;

    @ViewMapping(str_ID = "ea_user_login_google", type = "id")
    private ConstraintLayout googleLoginLayout;

    @ViewMapping(str_ID = "ea_user_login_facebook", type = "id")
    private ConstraintLayout facebookLoginLayout;

    @ViewMapping(str_ID = "ea_find_guest", type = "id")
    private TextView findGuestView;

    @ViewMapping(str_ID = "ea_line_view", type = "id")
    private ImageView lineView;

    @ViewMapping(str_ID = "ea_client_debug", type = "id")
    private Button debugButton;

    @ViewMapping(str_ID = "ea_player_select_layout_view", type = "id")
    private HorizontalScrollView playerScrollView;

    @ViewMapping(str_ID = "ea_player_select_layout", type = "id")
    private LinearLayout playerListLayout;
    /**
     * Root view returned from createView; it holds every injected child.
     */
    private LinearLayout rootLayout;
    /**
     * Remembered login state from SdkSession. Every click path checks it for null before reading
     * its type or state.
     */
    private CommonLoginBean loginBean;
    private LoginViewBean loginViewBean;
    /**
     * Player at index 0 of the bean's list, set in initData. It is the target account for all bind
     * requests, and it stays null when the list is missing or empty.
     */
    private PlayerBean firstPlayer;

    private GoogleLoginHelper googleHelper;//google帮助类
    private FacebookLoginHelper facebookHelper;//facebook帮助类

    /**
     * Set by the bind dialog before a third-party login starts and read only in the success
     * callbacks. It keeps its last value until the dialog is answered again.
     */
    private boolean bindMode = false;
    /**
     * Taps counted toward enabling debug mode; reset each time it reaches 10.
     */
    private int debugClickCount = 0;


    /*Google第三方回调*/
    private GoogleLoginHelper.Callback googleCallback = new GoogleLoginHelper.Callback() {
        @Override
        public void onLoginError() {
            // finishLogin runs first on both error and success, so the helper's flow is ended
            // whatever happens next.
            googleHelper.finishLogin();
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_google_login_error_text"));
        }

        @Override
        public void onLoginSuccess(String userId, String userName, String userEmail, String token) {
            Logger.logDebug("FragmentStartLogin---GoogleLoginSucceed: \n" +
                    "id= " + userId + "\n" +
                    "name= " + userName + "\n" +
                    "email= " + userEmail);

            googleHelper.finishLogin();
            // In bind mode with no first player, nothing further runs and no message is shown.
            if (bindMode) {
                //绑定模式
                if (firstPlayer != null) {

                    UserBindTask task = new UserBindTask(context, null,
                            firstPlayer.getPlayer_id(),
                            "ge",
                            userId,
                            "google",
                            userName,
                            userEmail,
                            "",
                            "",
                            true
                    );
                    task.execute();

                }
            } else {
                // This is a normal login rather than a bind. When the server reports several
                // players for the account, the listener opens FragmentSelectPlayer so the user can
                // pick one.
                ThirdLoginTask task = new ThirdLoginTask(context, new ThirdLoginTask.MultiplePlayersListener() {
                    @Override
                    public void onMultiplePlayers() {
                        startFragment(FragmentSelectPlayer.class, null);
                    }
                }, userId, "google", "", token, "", userEmail, "", userName);

                task.execute();
            }
        }
    };

    /*Facebook第三方回调*/
    private FacebookLoginHelper.Callback facebookCallback = new FacebookLoginHelper.Callback() {
        @Override
        public void onLoginCancel() {
            facebookHelper.finishLogin();
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_facebook_login_cancel_text"));
        }

        @Override
        public void onLoginSuccess(String userId, String userName, String userEmail, String thirdUrl, String token) {
            Logger.logDebug("FragmentStartLogin---FBLoginSucceed: \n" +
                    "id= " + userId + "\n" +
                    "name= " + userName + "\n" +
                    "email= " + userEmail + "\n" +
                    "third_url= " + thirdUrl);

            facebookHelper.finishLogin();

            // Same branching as the Google callback, except that "fb" is the type and the profile
            // URL from Facebook is passed to both tasks.
            if (bindMode) {
                if (null != firstPlayer) {
                    UserBindTask task = new UserBindTask(context, null, firstPlayer.getPlayer_id(),
                            "ge", userId, "fb", userName, userEmail, "", thirdUrl, true);
                    task.execute();
                }
            } else {
                ThirdLoginTask task = new ThirdLoginTask(context, new ThirdLoginTask.MultiplePlayersListener() {
                    @Override
                    public void onMultiplePlayers() {
                        startFragment(FragmentSelectPlayer.class, null);
                    }
                }, userId, "fb", "", token, "", userEmail, thirdUrl, userName);
                task.execute();
            }
        }

        @Override
        public void onLoginError() {
            facebookHelper.finishLogin();
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_facebook_login_error_text"));
        }
    };

    /*绑定第三方提示*/
    private void showBindDialog(final String type) {
        new AlertDialog.Builder(context)
                .setTitle(Prefs.getString(context, "ea_lib_alert_title"))
                .setMessage(Prefs.getString(context, "ea_lib_guide_to_bind_text"))
                .setNegativeButton(Prefs.getString(context, "ea_lib_alert_login_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        bindMode = false;
                        if (type.equals("au")) {
                            Bundle bundle = new Bundle();
                            startFragment(FragmentPhoneLogin.class, bundle);
                        } else if (type.equals("fb")) {
                            facebookHelper.login();
                        } else if (type.equals("google")) {
                            googleHelper.login();
                        }
                    }
                }).setPositiveButton(Prefs.getString(context, "ea_lib_alert_bind_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //如果是绑定模式
                bindMode = true;

                if (type.equals("au")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ea_bind", true);
                    startFragment(FragmentPhoneLogin.class, bundle);
                } else if (type.equals("fb")) {
                    facebookHelper.login();
                } else if (type.equals("google")) {
                    googleHelper.login();
                }
            }
        }).show();
    }


    /**
     * 初始化登录界面
     */
    private void updateLoginView() {
        // Only with a remembered login are the user info and player row filled, and the session
        // channel is reset to an empty string.
        if (loginBean != null) {
            fillUserInfo();
            initPlayerList();

            SdkSession.getInstance().setChannel("");

        }
        if (loginViewBean != null) {
            //隐藏注册
            phoneLoginLayout.setVisibility(loginViewBean.isAuShow() ? View.VISIBLE : View.INVISIBLE);
        }
        // Listeners are attached even when there is no bean; each handler checks loginBean itself.
        bindClickListeners();
    }

    /**
     * 加载用户数据
     */
    private void fillUserInfo() {
        // Picks the account-type icon and the button text from the login type. typeIconId stays -1
        // unless a known type sets it. For "none", the icon and name are hidden and the button
        // switches to the guest-login text. Any other type leaves visibility as the layout defines
        // it and changes no icon.
        final String loginType = loginBean.getLogin_type();
        String loginBtnText = Prefs.getString(context, "ea_lib_quick_login_text");
        int typeIconId = -1;
        if ("au".equals(loginType)) {
            userTypeIcon.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.VISIBLE);
            typeIconId = Prefs.getDrawableId(context, "ea_account_big_phone");
        } else if ("google".equals(loginType)) {
            userTypeIcon.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.VISIBLE);
            typeIconId = Prefs.getDrawableId(context, "ea_account_big_google");
        } else if ("fb".equals(loginType)) {
            userTypeIcon.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.VISIBLE);
            typeIconId = Prefs.getDrawableId(context, "ea_account_big_fb");
        } else if ("ge".equals(loginType)) {
            userTypeIcon.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.VISIBLE);
            typeIconId = Prefs.getDrawableId(context, "ea_account_big_guest");
        } else if ("none".equals(loginType)) {
            userTypeIcon.setVisibility(View.INVISIBLE);
            userNameView.setVisibility(View.INVISIBLE);
            loginBtnText = Prefs.getString(context, "ea_lib_login_guest_login_text");
        }

        // The name is set only when the view is visible and the bean has a non-empty username,
        // otherwise the layout's text stays.
        if (userNameView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(loginBean.getUsername())) {
            userNameView.setText(loginBean.getUsername());
        }
        if (typeIconId != -1) {
            userTypeIcon.setImageResource(typeIconId);
        }
        loginTextView.setText(loginBtnText);

        // Glide loads the avatar URL with a circular crop, using the same drawable as both
        // placeholder and error image.
        Glide.with(context).load(loginBean.getAvatar())
                .apply(RequestOptions.errorOf(Prefs.getDrawableId(context, "ea_account_career_login")))
                .apply(RequestOptions.placeholderOf(Prefs.getDrawableId(context, "ea_account_career_login")))
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);
    }

    /**
     * 初始化角色列表
     */
    private void initPlayerList() {
        // The row is shown only when login_state is "none" and there are at least two players.
        // With a single player, the quick-login avatar already logs in with index 0, so no row
        // appears.
        List<PlayerBean> playerList = loginBean.getPlayer_list();
        if ("none".equals(loginBean.getLogin_state())) {
            if (playerList != null && playerList.size() > 1) {
                lineView.setVisibility(View.VISIBLE);
                playerScrollView.setVisibility(View.VISIBLE);
                //有多个角色
                for (int i = 0; i < playerList.size(); ++i) {
                    CareerItem item = new CareerItem(context);
                    item.updateView(playerList.get(i), i);
                    // Unlike FragmentSelectPlayer, the item hands back its PlayerBean directly, so
                    // no index lookup is needed.
                    item.setOnClickCareerItemListener(new CareerItem.OnClickCareerItemListener() {
                        @Override
                        public void onClickItem(PlayerBean playerBean, int position) {
                            PlayerLoginTask task = new PlayerLoginTask(context, null,
                                    loginBean.getLogin_id(), loginBean.getLogin_type(), playerBean);
                            task.execute();
                        }
                    });
                    // Only items after the first get a 150 px left margin, and the first keeps
                    // whatever params it already has.
                    if (i != 0) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                        if (lp == null) {
                            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        lp.leftMargin = 150;
                        item.setLayoutParams(lp);
                    }
                    playerListLayout.addView(item);
                }
            }
        }
    }

    private void bindClickListeners() {
        googleLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "ge" account gets the bind-or-login dialog first. Any other account, including
                // none, starts the Google sign-in directly.
                if (loginBean != null && "ge".equals(loginBean.getLogin_type())) {
                    showBindDialog("google");
                } else {
                    googleHelper.login();
                }
            }
        });
        facebookLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginBean != null && "ge".equals(loginBean.getLogin_type())) {
                    showBindDialog("fb");
                } else {
                    facebookHelper.login();
                }
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuickLoginClick();
            }
        });
        phoneLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginBean != null && "ge".equals(loginBean.getLogin_type())) {
                    showBindDialog("au");
                } else {
                    Bundle bundle = new Bundle();
                    startFragment(FragmentPhoneLogin.class, bundle);
                }
            }
        });
        findGuestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFindGuestClick();
            }
        });

        // Hidden switch: on the 10th tap (and again on the 20th and so on, since the count resets)
        // the debug flag is saved through AppInfo, and the toast says a restart is needed.
        debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                debugClickCount++;
                Logger.logDebug("FragmentStartLogin---mClientDebugBtn: onClick " + debugClickCount);
                if (debugClickCount >= 10) {

                    ToastUtil.getInstance(getActivity()).show("debug模式已开启,请重启app。");
                    AppInfo.setDebugMode(getActivity(), true);
                    debugClickCount = 0;
                }
            }
        });

        // 打印客户端版本
        debugButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.getInstance(getActivity()).show("SDK Version is: 5.5.3");
                return true;
            }
        });
    }

    /**
     * Quick login acts only when login_state is "none". A "none" login type goes through the
     * storage-permission request and then guest login. The four known types log in as the first
     * player if one exists. Any other state shows the bean's login tips in a dialog whose OK
     * button only dismisses it.
     */
    private void onQuickLoginClick() {
        if (loginBean == null) {
            return;
        }
        final String loginType = loginBean.getLogin_type();
        if ("none".equals(loginBean.getLogin_state())) {
            if ("none".equals(loginType)) {
                requestStoragePermission();
            } else if ("google".equals(loginType) || "fb".equals(loginType)
                    || "au".equals(loginType) || "ge".equals(loginType)) {
                // With an empty or missing player list, tapping does nothing.
                if (loginBean.getPlayer_list() != null && loginBean.getPlayer_list().size() > 0) {
                    PlayerLoginTask task = new PlayerLoginTask(context, null,
                            loginBean.getLogin_id(), loginType, loginBean.getPlayer_list().get(0));
                    task.execute();
                }
            } else {
                //暂不支持的登录方式
                Logger.logDebug("FragmentStartLogin---unknown loginType");
            }
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(Prefs.getString(context, "ea_lib_alert_title"))
                    .setMessage(loginBean.getLogin_tips())
                    .setPositiveButton(Prefs.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    private void requestStoragePermission() {
        // The three tip strings are passed to PermissionUtil as the messages for the request.
        String[] tips = new String[]{
                Prefs.getString(context, "ea_lib_permission_tip_first"),
                Prefs.getString(context, "ea_lib_permission_tip_second"),
                Prefs.getString(context, "ea_lib_permission_tip_third")};

        // LinkedHashMap keeps the permissions in insertion order, each mapped to the text
        // explaining why it is needed.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        map.put("android.permission.WRITE_EXTERNAL_STORAGE",
                Prefs.getString(context, "ea_lib_write_permission_text"));

        PermissionUtil.requestPermission(context, false, tips, map,
                new PermissionManager.PermissionCallbacks() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> pending, List<String> permanentlyDenied) {

                        // Only one permission is requested, so a non-empty granted list means
                        // storage was granted and the guest login can run. Otherwise a not-granted
                        // toast is shown.
                        if (granted != null && granted.size() > 0) {
                            GuestLoginTask guestLoginTask = new GuestLoginTask(context);
                            guestLoginTask.execute();
                        } else {
                            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_not_granted_hint_text"));
                        }
                    }
                });
    }

    /**
     * 查找游客，游客绑定
     */
    private void onFindGuestClick() {
        // A "ge" account must confirm before opening FragmentFindGuest, and cancel does nothing.
        // Other accounts open it at once.
        if (loginBean != null && "ge".equals(loginBean.getLogin_type())) {
            //显示对话框，明确是否要使用游客账号绑定
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(Prefs.getString(context, "ea_lib_alert_title"))
                    .setMessage(Prefs.getString(context, "ea_lib_recover_code_ge_mind"))
                    .setPositiveButton(Prefs.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Bundle bundle = new Bundle();
                            startFragment(FragmentFindGuest.class, bundle);
                        }
                    })
                    .setNegativeButton(Prefs.getString(context, "ea_lib_alert_cancel_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();


        } else {
            startFragment(FragmentFindGuest.class, null);
        }
    }

    @Override
    protected View createView(View contentView) {
        // Injection must come before updateLoginView, which dereferences the injected views.
        rootLayout = (LinearLayout) context.getLayoutInflater().inflate(Prefs.getLayoutId(context, "ea_fragment_login_view"), null);
        ViewInjector.inject(this, rootLayout);

        updateLoginView();
        return rootLayout;
    }

    @Override
    protected void initData() {
        // Records the start of login only when a tracker has been set up.
        if (AdStatistics.getInstance().getTracker() != null) {
            AdStatistics.getInstance().getTracker().trackLoginBegin();
        }

        loginBean = SdkSession.getInstance().getCommonLoginBean();
        loginViewBean = SdkSession.getInstance().getLoginViewBean();
        // firstPlayer is filled only for a non-empty list, so bind requests are skipped when there
        // are no players.
        if (loginBean != null && loginBean.getPlayer_list() != null && loginBean.getPlayer_list().size() > 0) {
            firstPlayer = loginBean.getPlayer_list().get(0);
        }

        // The callback fields are set at construction, so they are non-null here. Both helpers
        // must exist before any click listener or onActivityResult uses them.
        googleHelper = new GoogleLoginHelper(getActivity(), googleCallback);
        facebookHelper = new FacebookLoginHelper(getActivity(), facebookCallback);
    }

    /**
     * 用户取消登录
     */
    @Override
    public void onCancelLogin() {
        // After the base handling, the cancel is reported to the game's login callback, if one is
        // registered.
        super.onCancelLogin();
        if (SdkSession.getInstance().getLoginCallback() != null) {
            SdkSession.getInstance().getLoginCallback().onLoginCancel();
        }
    }

    /**
     * 第三方SDK需要 如google\fb
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper receives every result, so both must already exist when a result arrives.
        googleHelper.onActivityResult(requestCode, resultCode, data);
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }
}
