/*
 * Lets a logged-in user change their password: checks the old and new input, compares the
 * confirmation, then sends ChangePasswordTask with the session login id. On success it shows a
 * toast and closes the page. Fields marked with ViewMapping are filled by ViewInjector.inject in
 * createView, which must happen before initHeaderAndButton attaches listeners to them.
 */
package com.tortatix.easdk_lib.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.ChangePasswordTask;

import java.util.regex.Pattern;

public class FragmentChangePassword extends BaseFragment {
    @ViewMapping(type = "id", str_ID = "ea_change_password_header")
    private SdkHeadTitleView headTitleView;
    @ViewMapping(type = "id", str_ID = "ea_old_password")
    private EditText oldPasswordInput;
    @ViewMapping(type = "id", str_ID = "ea_new_password")
    private EditText newPasswordInput;
    @ViewMapping(type = "id", str_ID = "ea_new_password_confirm")
    private EditText confirmPasswordInput;
    @ViewMapping(type = "id", str_ID = "ea_change_password_ensure")
    private Button ensureButton;
    private CommonLoginBean loginBean;
    private RelativeLayout rootView;

    /**
     * 密码只能是5-16位数字字母组合
     */
    private boolean isValidPassword(String password) {
        // Accepts 5 to 16 ASCII letters or digits: "abc12" passes, while "abc1" (too short) and
        // "abc_12" (underscore) fail. It shows its own error toast, so callers only need to stop.
        if (TextUtils.isEmpty(password) || password.length() < 5 || password.length() > 16 || !isAlphanumeric(password)) {
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_password_error_text"));
            return false;
        }
        return true;
    }

    private boolean isAlphanumeric(String password) {
        // The pattern alone would accept an empty string, but emptiness is rejected before this
        // method is called.
        Pattern p = Pattern.compile("[0-9a-zA-Z]*");
        return p.matcher(password).matches();
    }

    private void initHeaderAndButton() {
        headTitleView.setTitleText(Prefs.getString(context, "ea_lib_set_password_title"));
        headTitleView.setLeftVisibility(View.VISIBLE);
        headTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {

            }

            @Override
            public void clickNavBack() {
                closeFragment();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChangePassword();
            }
        });
    }

    private void submitChangePassword() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        // Because of short-circuit evaluation, an invalid old password stops here with a single
        // toast. The confirmation is not checked on its own, since it must equal a valid new
        // password.
        if (isValidPassword(oldPassword) && isValidPassword(newPassword)) {
            if (newPassword.equals(confirmPassword)) {
                // Without a login bean in the session, the tap does nothing.
                if (loginBean != null) {
                    new ChangePasswordTask(context, new ChangePasswordTask.ChangePasswordCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_change_pass_succeed_text"));
                            closeFragment();
                        }

                        @Override
                        public void onError() {

                        }
                    }, oldPassword, newPassword, loginBean.getLogin_id()).execute();
                }
            } else {
                ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_password_new_not_consistent_text"));
            }
        }
    }

    @Override
    protected View createView(View view) {
        initBase();
        rootView = (RelativeLayout) context.getLayoutInflater().inflate(Prefs.getLayoutId(context, "ea_fragment_change_password_view"), null);
        // An empty click listener makes the root consume taps, so they do not fall through to
        // views behind this page.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ViewInjector.inject(this, rootView);
        initHeaderAndButton();
        return rootView;
    }

    @Override
    protected void initData() {
        // Read once when data is initialised; if it is null, submitting silently does nothing.
        loginBean = SdkSession.getInstance().getCommonLoginBean();
    }
}
