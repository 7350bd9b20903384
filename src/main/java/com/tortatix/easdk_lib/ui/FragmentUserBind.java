/*
 * Lets a signed-in player bind the current account to a phone, Google or Facebook login. initData
 * reads the current login and player beans from SdkSession and builds the Google and Facebook
 * helpers around the callback fields; those fields are assigned during construction, so they exist
 * by then. createView inflates and injects the views, sets up the title and click handlers, and
 * greys out login types already bound. Phone binding opens FragmentPhoneLogin, whose outcome
 * returns through onFragmentResult. Google and Facebook sign-in results return through
 * onActivityResult to the helpers, whose success callbacks start a UserBindTask. On success,
 * bindCallback finishes this fragment with a result bundle. The recoverBind flag decides whether
 * that bundle carries "ea_recover_bind" or "ea_bind_success" with activity result 10015, and it
 * also changes back navigation.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.platform.FacebookLoginHelper;
import com.tortatix.easdk_base.platform.GoogleLoginHelper;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.util.ResUtil;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.UserBindTask;

public class FragmentUserBind extends BaseFragment {

    /**
     * 页面根布局
     */
    private FrameLayout rootView;

    /**
     * 头部title
     */
    @ViewMapping(str_ID = "ea_bind_header", type = "id")
    private SdkHeadTitleView headerView;

    /** 手机绑定布局 */
    @ViewMapping(str_ID = "ea_bind_au_icon", type = "id")
    private ConstraintLayout phoneBindLayout;

    /** google绑定布局 */
    @ViewMapping(str_ID = "ea_bind_google_icon", type = "id")
    private ConstraintLayout googleBindLayout;

    /** facebook绑定布局 */
    @ViewMapping(str_ID = "ea_bind_fb_icon", type = "id")
    private ConstraintLayout facebookBindLayout;

    /** 手机登录图标 */
    @ViewMapping(str_ID = "ea_user_login_img_phone", type = "id")
    ImageView phoneIcon;

    /** 手机登录名字 */
    @ViewMapping(str_ID = "ea_user_login_text_phone", type = "id")
    TextView phoneText;

    /** google登录图标 */
    @ViewMapping(str_ID = "ea_user_login_img_google", type = "id")
    ImageView googleIcon;

    /** google登录名字 */
    @ViewMapping(str_ID = "ea_user_login_text_google", type = "id")
    TextView googleText;

    /** facebook登录图标 */
    @ViewMapping(str_ID = "ea_user_login_img_facebook", type = "id")
    ImageView facebookIcon;

    /** facebook登录名字 */
    @ViewMapping(str_ID = "ea_user_login_text_facebook", type = "id")
    TextView facebookText;

    /**
     * google登录
     */
    private GoogleLoginHelper googleLogin;

    /**
     * facebook登录
     */
    private FacebookLoginHelper facebookLogin;

    /**
     * The current account: supplies the login id and type sent with a bind request and decides
     * which options are greyed out.
     */
    private CommonLoginBean loginBean;

    /**
     * Only checked for null; without it, third-party sign-ins end without a bind request.
     */
    private PlayerBean playerBean;

    /**
     * 是否需要恢复绑定，区分登录和恢复绑定
     */
    private boolean recoverBind;

    /**
     * recoverBind stays false without arguments, so a successful bind then reports
     * "ea_bind_success".
     */
    @Override
    protected void initData() {
        loginBean = SdkSession.getInstance().getCommonLoginBean();
        playerBean = SdkSession.getInstance().getPlayerBean();
        googleLogin = new GoogleLoginHelper(context, googleCallback);

        facebookLogin = new FacebookLoginHelper(context, facebookCallback);

        if (getArguments() != null) {
            recoverBind = getArguments().getBoolean("ea_recover_bind", false);
        }
        Logger.logDebug("FragmentUserBind" + "---" + "findGuest isFindGuestTask = " + recoverBind);
    }

    /**
     * Handles the result of the phone-binding child. Example: {ea_bind_success: true} sets result
     * 10015 and is passed up; {ea_recover_bind: true} is passed up unchanged. A bundle with
     * neither flag returns early and this page stays open.
     */
    @Override
    protected void onFragmentResult(Bundle bundle) {
        super.onFragmentResult(bundle);
        if (bundle != null) {
            if (bundle.getBoolean("ea_bind_success", false)) {
                context.setResult(10015);
            } else if (!bundle.getBoolean("ea_recover_bind", false)){
                return;
            }
            finishWithResult(bundle);
        }
    }

    @Override
    protected View createView(View parent) {
        initBase();
        rootView = (FrameLayout) context.getLayoutInflater().inflate(Prefs.getLayoutId(context, "ea_fragment_bind_view"), null);
        // An empty listener makes the root clickable, so taps on it are consumed and don't reach
        // views beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Must run before initTitle, which uses the injected header and layouts.
        ViewInjector.inject(this, rootView);
        initTitle();

        return rootView;
    }

    /**
     * 初始化title及点击事件
     */
    private void initTitle() {
        headerView.setTitleText(Prefs.getString(context, "ea_lib_account_bind_text"));
        headerView.setLeftVisibility(View.VISIBLE);
        headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                onBackPressed();
            }

            // Closing from the header does nothing on this page.
            @Override
            public void clickNavClose() {
            }
        });
        // Must precede updateLoginTypeView, which removes the listeners of login types already
        // bound; in the reverse order those options would become clickable again.
        bindClickListeners();
        // Without a login bean every option stays active and styled as unbound.
        if (loginBean != null) {
            updateLoginTypeView(loginBean.getLogin_type());
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        phoneBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These flags ask FragmentPhoneLogin to bind rather than log in. The recover flag
                // is forwarded so its result comes back carrying "ea_recover_bind".
                Bundle bundle = new Bundle();
                bundle.putBoolean("ea_bind", true);
                bundle.putBoolean("ea_need_login", false);
                if (recoverBind) {
                    bundle.putBoolean("ea_recover_bind", true);
                }
                startFragment(FragmentPhoneLogin.class, bundle);
            }
        });

        facebookBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击Facebook登录按钮
                facebookLogin.login();
            }
        });

        googleBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击Google登录按钮
                googleLogin.login();
            }
        });
    }

    /**
     * Shared by the Google and Facebook bind requests. On success it shows a toast and closes this
     * fragment with the flag that matches recoverBind.
     */
    private UserBindTask.UserBindListener bindCallback = new UserBindTask.UserBindListener() {

        @Override
        public void onSuccess(CommonLoginBean bindBean) {
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_bind_success_text"));
            Bundle backArgs = new Bundle();
            Logger.logDebug("FragmentUserBind" + "---" + "Recover bind = " + recoverBind);
            if (recoverBind) {
                backArgs.putBoolean("ea_recover_bind", true);
            } else {
                backArgs.putBoolean("ea_bind_success", true);
                // The activity result 10015 is set only for a plain bind, not in recovery mode.
                context.setResult(10015);
            }
            finishWithResult(backArgs);
        }

        // A failed bind leaves the page open with no message.
        @Override
        public void onError() {

        }
    };

    /**
     * 修改不同绑定状态的显示
     */
    private void updateLoginTypeView(String loginType) {
        Logger.logDebug("FragmentUserBind" + "---" + "loginType = " + loginType);
        // INVISIBLE hides the phone option but keeps its space, so the other options stay where
        // they are.
        if (SdkSession.getInstance().getLoginViewBean() != null &&
                !SdkSession.getInstance().getLoginViewBean().isAuShow()) {
            phoneBindLayout.setVisibility(View.INVISIBLE);
        }
        // Greying applies only when the current login type is "au". The phone option is then
        // disabled, and a third-party option is disabled only if exactly one third record exists
        // with type "google" or "fb". Example: with two third records, neither is greyed.
        if ("au".equals(loginType)) {
            phoneBindLayout.setOnClickListener(null);
            phoneBindLayout.setBackgroundResource(Prefs.getDrawableId(context, "ea_login_type_bg_normal"));
            phoneIcon.setImageResource(Prefs.getDrawableId(context, "ea_icon_phone_login_bind"));
            phoneText.setTextColor(ResUtil.getColor(getActivity(), Prefs.getColorId(context, "ea_lib_sdk_text_color_gray")));

            // loginBean is non-null here because initTitle calls this method only when it is set.
            if (loginBean.getThirds() != null && loginBean.getThirds().size() == 1) {
                String third_type = loginBean.getThirds().get(0).getThird_type();
                if ("google".equals(third_type)) {
                    googleBindLayout.setOnClickListener(null);
                    googleBindLayout.setBackgroundResource(Prefs.getDrawableId(context, "ea_login_type_bg_normal"));
                    googleIcon.setImageResource(Prefs.getDrawableId(context, "ea_icon_google_login_bind"));
                    googleText.setTextColor(ResUtil.getColor(getActivity(), Prefs.getColorId(context, "ea_lib_sdk_text_color_gray")));
                } else if ("fb".equals(third_type)) {
                    facebookBindLayout.setOnClickListener(null);
                    facebookBindLayout.setBackgroundResource(Prefs.getDrawableId(context, "ea_login_type_bg_normal"));
                    facebookIcon.setImageResource(Prefs.getDrawableId(context, "ea_icon_facebook_login_bind"));
                    facebookText.setTextColor(ResUtil.getColor(getActivity(), Prefs.getColorId(context, "ea_lib_sdk_text_color_gray")));
                }
            }
        }
    }

    /**
     * google登录回调
     */
    private GoogleLoginHelper.Callback googleCallback = new GoogleLoginHelper.Callback() {
        // Builds a bind request that links the Google id, name and email to the current account's
        // login id and type.
        @Override
        public void onLoginSuccess(String googleId, String nickName, String userEmail, String token) {
            Logger.logDebug("FragmentUserBind" + "---" + "GoogleLoginSucceed: \n" +
                    "id= " + googleId + "\nname= " + nickName + "\n" +
                    "email= " + userEmail);
            // The helper is finished before the bean check, so it is finished even when no bind
            // follows.
            googleLogin.finishLogin();
            String login_id = null;
            String login_type = null;
            if (playerBean != null && loginBean != null) {
                login_id = loginBean.getLogin_id();
                login_type = loginBean.getLogin_type();
            } else {
                // With no player or login bean, the sign-in ends silently and nothing is bound.
                return;
            }
            // 获取google登录用户信息之后，调用绑定接口
            new UserBindTask(context, bindCallback, login_id, login_type, googleId,
                    "google", nickName, userEmail, "", "", false).execute();
        }

        // A failed Google sign-in only shows a toast; the page stays open for another try.
        @Override
        public void onLoginError() {
            Logger.logDebug("FragmentUserBind" + "---" + "google login failed-----");
            googleLogin.finishLogin();
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_google_login_error_text"));
        }
    };

    /**
     * facebook登录回调
     */
    private FacebookLoginHelper.Callback facebookCallback = new FacebookLoginHelper.Callback() {
        // Cancelling releases the helper and shows a toast; nothing is bound.
        @Override
        public void onLoginCancel() {
            facebookLogin.finishLogin();
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_facebook_login_cancel_text"));
        }

        @Override
        public void onLoginSuccess(String facebookId, String nickName, String userEmail, String thirdUrl, String token) {
            Logger.logDebug("FragmentUserBind" + "---" + "FBLoginSucceed: \n" +
                    "id= " + facebookId + "\nname= " + nickName + "\n" +
                    "email= " + userEmail + "\nthird_url= " + thirdUrl);
            facebookLogin.finishLogin();
            String login_id = null;
            String login_type = null;
            if (playerBean != null && loginBean != null) {
                login_id = loginBean.getLogin_id();
                login_type = loginBean.getLogin_type();
            } else {
                return;
            }

            // 获取facebook登录用户信息之后，调用绑定接口
            new UserBindTask(context, bindCallback, login_id, login_type, facebookId,
                    "fb", nickName, userEmail, "", thirdUrl, false).execute();
        }

        @Override
        public void onLoginError() {
            Logger.logDebug("FragmentUserBind" + "---" + "Facebook login failed-----");
            facebookLogin.finishLogin();
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_facebook_login_error_text"));
        }
    };

    /**
     * Every result goes to both helpers, whichever one started the sign-in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分发google和facebook登录结果
        Logger.logDebug("FragmentUserBind" + "---" + "onActivityResult : --------------");
        googleLogin.onActivityResult(requestCode, resultCode, data);
        facebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * In recovery mode, back closes the page with the same "ea_recover_bind" bundle that a
     * successful recovery bind returns.
     */
    @Override
    public void onBackPressed() {
        if (recoverBind) {
            Bundle backArgs = new Bundle();
            backArgs.putBoolean("ea_recover_bind", true);
            finishWithResult(backArgs);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gives code outside this fragment access to the Facebook helper created in initData; it is
     * null until initData has run.
     */
    public FacebookLoginHelper getFacebookLogin(){
        return this.facebookLogin;
    }
}
