/*
 * Serves both phone login and binding a phone to the current account, chosen by the "ea_bind"
 * argument. The user picks a dial prefix from a lazily loaded popup and requests a temporary
 * password by SMS, which locks the button for 60 seconds. The user then submits number, prefix and
 * password through PhoneLoginTask with action "bind" or "login" and the session's login type. The
 * task's callback opens player selection, shows a temporary-login hint, or sets activity result
 * 10015 and finishes with a bind-success or recover-bind flag.
 */
package com.tortatix.easdk_lib.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.LocationBean;
import com.tortatix.easdk_base.utils.PhoneValidator;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ResUtil;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.adapter.PhonePrefixAdapter;
import com.tortatix.easdk_lib.task.GetLocationsTask;
import com.tortatix.easdk_lib.task.GetTempPasswordTask;
import com.tortatix.easdk_lib.task.PhoneLoginTask;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 手机登录界面
 */
public class FragmentPhoneLogin extends BaseFragment {

    /**
     * These fields are filled by ViewInjector.inject in createView and are null before it.
     */
    @ViewMapping(str_ID = "ea_phone_registered_title_view",type = "id")
    private SdkHeadTitleView titleView;
    @ViewMapping(str_ID = "ea_phone_top_text",type = "id")
    private TextView topText;
    @ViewMapping(str_ID = "ea_get_phone_layout",type = "id")
    private LinearLayout prefixLayout;
    @ViewMapping(str_ID = "ea_get_phone_code",type = "id")
    private TextView prefixText;
    @ViewMapping(str_ID = "ea_input_phone_num",type = "id")
    private EditText phoneInput;
    @ViewMapping(str_ID = "ea_get_password",type = "id")
    private Button getCodeButton;
    @ViewMapping(str_ID = "ea_input_password",type = "id")
    private EditText passwordInput;
    @ViewMapping(str_ID = "ea_phone_login_post",type = "id")
    private Button loginButton;
    @ViewMapping(str_ID = "ea_phone_forget_pass",type = "id")
    private TextView forgetPassText;

    private View prefixListView;
    private PopupWindow prefixPopup;
    private RecyclerView prefixRecycler;

    private String[] locationNames;
    private String[] locationCodes;
    /**
     * Set when the temporary-password request succeeds. onSinglePlayer shows its hint only while
     * this is true.
     */
    private boolean tempLogin;
    /**
     * Defaults to true when no argument overrides it. It is passed unchanged to PhoneLoginTask.
     */
    private boolean needLogin = true;
    private boolean isBind;
    /**
     * Selects the key of the boolean that onLoginComplete puts in its result bundle.
     */
    private boolean isRecoverBind;
    private LinearLayout rootLayout;

    private CommonLoginBean loginBean;

    /**
     * Each flag keeps its default when the arguments or the key are absent: bind false, need-login
     * true, recover-bind false.
     */
    private void initialArgs() {
        Bundle args = this.getArguments();
        if (args != null) {
            isBind = args.getBoolean("ea_bind", false);
            needLogin = args.getBoolean("ea_need_login", true);
            isRecoverBind = args.getBoolean("ea_recover_bind", false);
        }
    }

    /**
     * Fills the parallel name and code arrays, reusing each array only when its length matches. An
     * empty list leaves zero-length arrays, which togglePrefixList treats as not loaded.
     */
    private void loadLocations(List<LocationBean> locations) {
        if (locationNames == null || locationNames.length != locations.size()) {
            locationNames = new String[locations.size()];
        }
        if (locationCodes == null || locationCodes.length != locations.size()) {
            locationCodes = new String[locations.size()];
        }
        for (int i = 0; i < locations.size(); i++) {
            locationNames[i] = locations.get(i).getName();
            locationCodes[i] = locations.get(i).getNum();
        }
    }

    private void showLocationPicker(final String[] codes, String[] names) {
        PhonePrefixAdapter adapter = new PhonePrefixAdapter(activity, codes, names);
        adapter.setOnItemClickListener(new PhonePrefixAdapter.PrefixClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stores the selected dial code in prefixText, which sendCode and login read back
                // as the locale.
                Logger.logDebug("FragmentPhoneLogin---location choonsed: " +locationNames[position]);
                prefixText.setText(locationCodes[position]);
                prefixPopup.dismiss();
            }
        });
        prefixRecycler.setAdapter(adapter);
        prefixPopup.setFocusable(true);
        prefixPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f3f3f3")));
        prefixPopup.showAsDropDown(prefixLayout);
    }

    /**
     * 验证密码长度
     * :提示
     **/
    private boolean checkPassword(String password) {
        // Accepts 5 to 16 ASCII letters or digits: "abcd" fails on length, "abc-12" fails the
        // character test, and "Ab123" passes. Each failure shows the same password-error toast.
        if(TextUtils.isEmpty(password)
                ||password.length()<5
                ||password.length()>16
                ||!isAlphanumeric(password)){
            ToastUtil.getInstance(activity).show(Prefs.getString(activity, "ea_lib_password_error_text"));
            return false;
        }
        return true;
    }

    /**
     * 验证手机是否合法
     * 提示
     **/
    private boolean checkPhone(String number) {
        if(TextUtils.isEmpty(number)||
                number.length()<3||
                number.length()>15||
                !PhoneValidator.isValidPhone(number)){
            ToastUtil.getInstance(activity).show(Prefs.getString(activity, "ea_lib_phone_error_text"));
            return false;
        }
        return true;
    }

    /**
     * 验证只能是数字或字母
     */
    private boolean isAlphanumeric(String str) {
        // The class covers ASCII only, so a letter such as "é" fails. An empty string matches, but
        // checkPassword rejects it earlier.
        String regex = "[0-9a-zA-Z]*";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(str).matches();
    }

    private void initViews() {
        titleView.setLeftVisibility(View.VISIBLE);

        // In login mode the top text keeps its layout value. Only bind mode replaces it with the
        // bind tip.
        if(!isBind){
            titleView.setTitleText(Prefs.getString(activity,"ea_lib_phone_login_title"));
        }else{
            titleView.setTitleText(Prefs.getString(activity,"ea_lib_phone_bind_title"));
            topText.setText(Prefs.getString(activity,"ea_lib_phone_bind_tip_text"));
        }
        titleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                closeFragment();
            }

            @Override
            public void clickNavClose() {
            }
        });

        prefixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePrefixList();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // The link shows a hint toast and opens no other screen.
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.getInstance(activity).show(Prefs.getString(activity, "ea_lib_phone_forget_hint_text"));
            }
        });


        // The label depends on the mode, but the button starts the same temporary-password request
        // in both modes.
        getCodeButton.setText(Prefs.getString(activity,isBind?"ea_lib_get_message_code_text":"ea_sdk_login_get_password_text"));

        // Built once here. showLocationPicker relies on prefixPopup and prefixRecycler being set.
        prefixListView = LayoutInflater.from(activity).inflate(Prefs.getLayout(activity,"ea_lib_phone_prefix_list_view"), null);
        prefixPopup = new PopupWindow(prefixListView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        prefixRecycler = prefixListView.findViewById(Prefs.getId(activity,"ea_phone_prefix_recycler"));
        prefixRecycler.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Opens the picker only once the codes have loaded. Otherwise it starts a load and the user
     * must tap again.
     */
    private void togglePrefixList() {
        if (locationNames != null && locationNames.length != 0) {
            showLocationPicker(locationCodes, locationNames);
        } else {
            requestLocations();
        }
    }

    private void requestLocations() {
        new GetLocationsTask(activity, new GetLocationsTask.LocationsCallback() {
            @Override
            public void onSuccess(List<LocationBean> locs) {
                loadLocations(locs);
            }

            @Override
            public void onError() {

            }
        }).execute();
    }

    /**
     * Only the number is checked. GetTempPasswordTask takes the callback first, then the number
     * and the locale.
     */
    private void sendCode() {
        final String number = phoneInput.getText().toString().trim();
        final String locale = prefixText.getText().toString().trim();
        if (!checkPhone(number)) {
            return;
        }
        Logger.logDebug("FragmentPhoneLogin---number = " + number + "   locale = " + locale);
        new GetTempPasswordTask(activity, new GetTempPasswordTask.TempPasswordCallback() {
            @Override
            public void onSuccess() {
                countDownTimer.start();
                tempLogin = true;
            }

            @Override
            public void onError() {

            }
        }, number, locale).execute();
    }

    /**
     * action is "bind" or "login" according to isBind, and the same flag is also passed to the
     * task separately.
     */
    private void login() {
        final String locale = prefixText.getText().toString().trim();
        final String number = phoneInput.getText().toString().trim();
        final String code = passwordInput.getText().toString().trim();
        final String action = isBind ? "bind" : "login";

        if (!checkPhone(number)) {
            return;
        }
        if (!checkPassword(code)) {
            return;
        }
        // Without a session login bean the submit ends silently, after the input checks have
        // passed.
        if (loginBean == null) {
            return;
        }
        Logger.logDebug("FragmentPhoneLogin---isBind = " + isBind + "    needLogin = " + needLogin + "   loginType = " + loginBean.getLogin_type());

        new PhoneLoginTask(activity, new PhoneLoginTask.PhoneLoginCallback() {
            @Override
            public void onMultiplePlayers() {
                Bundle b = new Bundle();
                // Opens player selection with an empty bundle.
                startFragment(FragmentSelectPlayer.class, b);
            }

            @Override
            public void onLoginComplete(CommonLoginBean result) {
                Bundle b = new Bundle();
                // With recover-bind set the result carries "ea_recover_bind" = true. Otherwise it
                // carries "ea_bind_success" = true. The activity result 10015 is set in both
                // cases.
                b.putBoolean(isRecoverBind ? "ea_recover_bind" : "ea_bind_success", true);
                activity.setResult(10015);
                finishWithResult(b);
            }

            @Override
            public void onSinglePlayer() {
                // Nothing happens in this callback unless a temporary password was requested
                // successfully on this screen.
                if (tempLogin) {
                    ToastUtil.getInstance(activity).show(Prefs.getString(activity, "ea_lib_phone_temp_login_hint"));
                }
            }
        }, number, locale, action, code, isBind, loginBean.getLogin_type(), needLogin).execute();
    }

    /**
     * Declared before the timer, so the timer's duration is 60 * 1000 = 60000 ms with 1000 ms
     * ticks.
     */
    private int countdown = 60;

    /**
     * The first tick fires at start and shows 59 s. onFinish restores 60 and re-enables the
     * button. Both return early once the fragment has no activity.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() == null) {
                return;
            }
            countdown--;
            updateCountdown();
        }

        @Override
        public void onFinish() {
            if (getActivity() == null) {
                return;
            }
            countdown = 60;
            resetCountdown();
        }
    };

    private void updateCountdown() {
        getCodeButton.setText(countdown + " s");
        getCodeButton.setTextColor(ResUtil.getColor(getActivity(), Prefs.getColor(activity, "ea_lib_light_gray_color")));
        getCodeButton.setBackground(ResUtil.getDrawable(getActivity(), Prefs.getDrawable(activity, "ea_login_type_bg_normal")));
        getCodeButton.setClickable(false);
    }

    private void resetCountdown() {
        countdown = 60;
        getCodeButton.setTextColor(ResUtil.getColor(getActivity(), Prefs.getColor(activity, "ea_lib_sdk_text_color_red")));
        getCodeButton.setText(Prefs.getString(activity, "ea_lib_phone_get_pass_again_text"));
        getCodeButton.setBackground(ResUtil.getDrawable(getActivity(), Prefs.getDrawable(activity, "ea_sdk_login_red_white_selector")));
        getCodeButton.setClickable(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from touching views after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void initData() {
        // The arguments must be read before anything uses isBind, needLogin or isRecoverBind.
        initialArgs();
        loginBean = SdkSession.getInstance().getCommonLoginBean();
        requestLocations();

    }

    @Override
    protected View createView(View parent) {
        initBase();
        // The no-op root listener consumes taps on empty space. Injection then fills the mapped
        // fields before initViews uses them.
        rootLayout = (LinearLayout) activity.getLayoutInflater().inflate(Prefs.getLayout(activity,"ea_fragment_phone_login_bind"), null);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ViewInjector.inject(this,rootLayout);
        initViews();
        return rootLayout;
    }
}
