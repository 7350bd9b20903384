/*
 * Confirmation screen for deleting the account. The ensure button stays inactive and grey until
 * the user types "OK", ignoring case and surrounding spaces. Deletion then runs DeleteAccountTask;
 * on success it sets an activity result, logs out through EASdkPlatform and finishes the host
 * activity. Cancel goes through onBackPressed, and a failed request only shows a toast.
 */
package com.tortatix.easdk_lib.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.util.ResUtil;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.task.DeleteAccountTask;

/**
 * 注销账号页面
 */
public class FragmentDeleteAccount extends BaseFragment {

    @ViewMapping(type = "id", str_ID = "ea_create_input")
    EditText confirmInput;
    @ViewMapping(type = "id", str_ID = "ea_create_cancel")
    Button cancelButton;
    @ViewMapping(type = "id", str_ID = "ea_create_ensure")
    Button ensureButton;

    private void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });
        // Must come after setOnClickListener, which makes a view clickable again; deletion stays
        // blocked until the confirmation text matches.
        ensureButton.setClickable(false);
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit: " ok " enables the button, while "OK!" or clearing the
                // text disables it again.
                if ("OK".equalsIgnoreCase(s.toString().trim())) {
                    enableEnsureButton();
                } else {
                    disableEnsureButton();
                }
            }
        });
    }

    private void deleteAccount() {
        // 发起注销请求
        if (SdkSession.getInstance().getPlayerBean() != null) {
            new DeleteAccountTask(context, new IEASdkAPICallback.ISdkDeleteAccountCallback() {
                @Override
                public void onSuccess() {
                    // The result is set before finish so the activity that started this one
                    // receives it; logout runs before the activity closes.
                    context.setResult(10015);
                    EASdkPlatform.getInstance().sdkLogout(context);
                    context.finish();
                    closeFragment();
                }

                @Override
                public void onFail(int statusCode, String body) {
                    ToastUtil.getInstance(context).show(Prefs.getString(context, "delete_account_fail_text"));
                }
            }).execute();

        }
    }

    /**
     * Clickability and colours change together, so the button's look always matches whether it
     * responds.
     */
    private void enableEnsureButton() {
        ensureButton.setClickable(true);
        ensureButton.setBackground(ResUtil.getDrawable(context, Prefs.getDrawableId(context, "ea_lib_red_selector")));
        ensureButton.setTextColor(ResUtil.getColor(context, Prefs.getColorId(context, "ea_lib_primary_white")));
    }

    private void disableEnsureButton() {
        ensureButton.setClickable(false);
        ensureButton.setBackground(ResUtil.getDrawable(context, Prefs.getDrawableId(context, "ea_lib_grey_stroke_bg")));
        ensureButton.setTextColor(ResUtil.getColor(context, Prefs.getColorId(context, "ea_lib_token_bg_color")));
    }

    @Override
    protected View createView(View view) {
        initBase();
        ConstraintLayout rootLayout = (ConstraintLayout) context.getLayoutInflater().inflate(Prefs.getLayoutId(context, "ea_fragment_delete_account"), null);
        // An empty click listener makes the root consume taps, so they do not reach views behind
        // this page.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ViewInjector.inject(this, rootLayout);
        initListeners();
        return rootLayout;
    }

    @Override
    protected void initData() {

    }

}
