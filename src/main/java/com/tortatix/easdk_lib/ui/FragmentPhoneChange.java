/*
 * Runs a two-step phone rebinding flow in which this fragment is opened twice. The first instance
 * takes the old number, dial prefix and SMS code. It then starts a second instance of itself with
 * those values as arguments. The second instance takes the new number and code and sends all six
 * values in one ChangePhoneTask. A shared 60-second timer locks the code button after each code is
 * sent. A server-reported failure in the second step finishes it with a flagged result bundle, and
 * onFragmentResult clears the inputs and resets the button when it receives that flag.
 */
package com.tortatix.easdk_lib.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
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
import com.tortatix.easdk_lib.task.ChangePhoneTask;
import com.tortatix.easdk_lib.task.GetLocationsTask;
import com.tortatix.easdk_lib.task.GetVerificationCodeTask;

import java.util.List;
import java.util.regex.Pattern;

/*
 * 手机号换绑
 * */
public class FragmentPhoneChange extends BaseFragment {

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
    /**
     * Its label is rewritten by updateCountdown every second while the timer runs, and by
     * resetCountdown afterwards.
     */
    @ViewMapping(str_ID = "ea_get_password",type = "id")
    private Button getCodeButton;
    /**
     * In this flow the field holds the SMS code, not a password: initViews gives it a code hint
     * and a numeric input type, and checkPassword accepts only digits.
     */
    @ViewMapping(str_ID = "ea_input_password",type = "id")
    private EditText passwordInput;
    @ViewMapping(str_ID = "ea_phone_login_post",type = "id")
    private Button postButton;
    @ViewMapping(str_ID = "ea_phone_forget_pass",type = "id")
    private TextView forgetPassText;
    /**
     * The popup, its inflated content view and its list are built once in initViews and reused for
     * every showLocationPicker call.
     */
    private View prefixListView;
    private PopupWindow prefixPopup;
    private RecyclerView prefixRecycler;

    //手机号换绑新绑得手机号流程
    private boolean isBind = false;
    //原手机号信息
    private String oldPhonePrefix;
    /**
     * Filled from the arguments in initData. Each falls back to "" when the key is absent, which
     * happens in the first step.
     */
    private String oldPhoneNumber;
    private String oldPhoneCode;
    /**
     * Read from SdkSession in initData. submitChange returns without any message while it is null.
     */
    private CommonLoginBean loginBean;
    /**
     * Parallel arrays: index i of locationNames and locationCodes describes the same location, and
     * only the codes are written into prefixText.
     */
    private String[] locationNames;
    private String[] locationCodes;
    private boolean codeSent;
    private LinearLayout rootLayout;

    /**
     * Copies each location's name and number into the parallel arrays. An array is reused when its
     * length already equals the list size and is reallocated otherwise: a 3-item list after a
     * 5-item one gives two new arrays of length 3. An empty list yields zero-length arrays, which
     * togglePrefixList treats as not loaded.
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

    /**
     * codes are the prefixes, names the display names. The click handler reads the fields rather
     * than the parameters, so callers pass locationCodes and locationNames.
     */
    private void showLocationPicker(final String[] codes, String[] names) {
        PhonePrefixAdapter adapter = new PhonePrefixAdapter(activity, codes, names);
        adapter.setOnItemClickListener(new PhonePrefixAdapter.PrefixClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen dial code replaces the prefix text, which sendCode and submitChange
                // later read as the locale.
                Logger.logDebug("FragmentPhoneLogin---location choonsed: " +locationNames[position]);
                prefixText.setText(locationCodes[position]);
                prefixPopup.dismiss();
            }
        });
        prefixRecycler.setAdapter(adapter);
        // A focusable popup with a background drawable can be dismissed by the back key or a touch
        // outside it.
        prefixPopup.setFocusable(true);
        prefixPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f3f3f3")));
        // Anchors the list directly below the prefix row.
        prefixPopup.showAsDropDown(prefixLayout);
    }

    /**
     * 验证密码长度（使用验证码长度）
     * :提示
     **/
    private boolean checkPassword(String password) {
        // Accepts 6 to 16 digits: "12345" fails on length, "12345a" fails isDigits, and "123456"
        // passes. On failure it shows the code-format toast and returns false, and callers just
        // return.
        if(TextUtils.isEmpty(password)||password.length()<6||password.length()>16||!isDigits(password)){
            ToastUtil.getInstance(activity).show(Prefs.getString(activity, "ea_lib_change_phone_code_format_error_text"));
            return false;
        }
        return true;
    }

    /**
     * 验证手机是否合法
     * 提示
     **/
    private boolean checkPhone(String number) {
        // The caller has already trimmed the input. Empty input fails the first test, so
        // PhoneValidator only sees strings of 3 to 15 characters.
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
     * 验证只能是数字，用于验证码的输入
     */
    private boolean isDigits(String str) {
        // matches() must cover the whole string, so "12a" fails. An empty string matches, but
        // checkPassword rejects empty input before calling this.
        String regex = "[0-9]*";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(str).matches();
    }

    private void initViews() {
        //隐藏忘记密码入口
        forgetPassText.setVisibility(View.GONE);

        titleView.setLeftVisibility(View.VISIBLE);

        // isBind comes from the arguments in initData and selects the second-step texts.
        if(isBind){
            titleView.setTitleText(Prefs.getString(activity,"ea_lib_change_phone_bind_new_title"));
            topText.setText(Prefs.getString(activity,"ea_lib_change_phone_bind_new_hint"));
        }else{
            titleView.setTitleText(Prefs.getString(activity,"ea_lib_change_phone_input_old_title"));
            topText.setText(Prefs.getString(activity,"ea_lib_change_phone_input_old_hint"));
        }
        titleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                closeFragment();
            }

            // Left empty, so the close action does nothing on this screen.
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

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });

        passwordInput.setHint(Prefs.getString(activity,"ea_lib_please_input_message_code_text"));
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton.setText(Prefs.getString(activity,"ea_lib_get_message_code_text"));

        // Built here because showLocationPicker uses prefixPopup and prefixRecycler directly.
        // initViews therefore has to run before the prefix row can be tapped.
        prefixListView = LayoutInflater.from(activity).inflate(Prefs.getLayout(activity,"ea_lib_phone_prefix_list_view"), null);
        prefixPopup = new PopupWindow(prefixListView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        prefixRecycler = prefixListView.findViewById(Prefs.getId(activity,"ea_phone_prefix_recycler"));
        prefixRecycler.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Opens the picker only when the codes have loaded. Otherwise it requests them and opens
     * nothing, so the user must tap again once the load succeeds.
     */
    private void togglePrefixList() {
        if (locationNames != null && locationNames.length != 0) {
            showLocationPicker(locationCodes, locationNames);
        } else {
            requestLocations();
        }
    }

    /**
     * Loads asynchronously. Success fills the arrays without opening the popup, and an error is
     * ignored, leaving any earlier arrays in place.
     */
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
     * Only the number is validated. The locale is whatever prefixText currently shows.
     */
    private void sendCode() {
        final String number = phoneInput.getText().toString().trim();
        final String locale = prefixText.getText().toString().trim();
        if (!checkPhone(number)) {
            return;
        }
        Logger.logDebug("FragmentPhoneLogin---number = " + number + "   locale = " + locale);
        new GetVerificationCodeTask(activity, locale, number, new GetVerificationCodeTask.VerificationCodeCallback() {
            @Override
            public void onSuccess() {
                // Starts the shared timer, which disables the button on each tick until onFinish
                // re-enables it.
                countDownTimer.start();
                codeSent = true;
            }

            @Override
            public void onError() {

            }
        }).execute();
    }

    /*
     * 校验输入后，跳转到绑定新手机号界面，或提交换绑请求
     */
    private void submitChange() {
        // Validation runs in order: phone, then code, then session. The first failure stops the
        // submit, and the first two failures show a toast.
        final String newPhoneLocale = prefixText.getText().toString().trim();
        final String newPhone= phoneInput.getText().toString().trim();
        final String newPhoneCode = passwordInput.getText().toString().trim();

        if (!checkPhone(newPhone)) {
            return;
        }
        if (!checkPassword(newPhoneCode)) {
            return;
        }
        if (loginBean == null) {
            return;
        }
        // In the first step the entered values become the "old" phone under the same keys initData
        // reads. The bind flag is set to true, so the started instance opens as the second step.
        if(!isBind){//跳转绑定界面
            Bundle data = new Bundle();
            data.putBoolean("fragment_phone_change_bind_view",true);
            data.putString("fragment_phone_change_old_phone_prefix",newPhoneLocale);
            data.putString("fragment_phone_change_old_phone_number",newPhone);
            data.putString("fragment_phone_change_old_phone_code",newPhoneCode);
            startFragment(FragmentPhoneChange.class,data);
        }else{//请求换绑

            Logger.logError("FragmentPhoneLogin---oldPhone : "+oldPhoneNumber
                    +"\r\noldPhoneLocale : "+oldPhonePrefix
                    +"\r\nnewPhone : "+newPhone
                    +"\r\nnewPhoneLocale : "+newPhoneLocale);

            //请求换绑
            new ChangePhoneTask(activity, oldPhoneNumber, oldPhonePrefix,
                    oldPhoneCode, newPhone, newPhoneLocale, newPhoneCode,
                    new ChangePhoneTask.ChangePhoneCallback() {
                        @Override
                        public void onSuccess() {
                            // Finishes the host activity, ending the flow. Both use the stored
                            // activity reference, which stays set after this screen is left.
                            activity.finish();
                            ToastUtil.getInstance(activity).show(Prefs.getString(activity, "ea_lib_change_phone_success_text"));
                        }

                        @Override
                        public void onFail(boolean fromServer) {
                            // Only server-reported failures end this step with the alert flag. Any
                            // other failure keeps the screen open with its inputs intact.
                            if(fromServer){
                                Bundle data = new Bundle();
                                data.putBoolean("fragment_phone_change_from_server_alert",true);
                                finishWithResult(data);
                            }
                        }
                    }).execute();
        }
    }

    @Override
    protected void onFragmentResult(Bundle data) {
        super.onFragmentResult(data);
        // Reacts only to the server-alert flag. It empties both inputs and stops the running
        // countdown so a new code can be requested at once.
        if(data!=null){
            if(data.getBoolean("fragment_phone_change_from_server_alert")){
                //数据清空
                passwordInput.setText("");
                phoneInput.setText("");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                resetCountdown();
                // resetCountdown has just set the "get again" label. This line runs after it, so
                // the button shows the initial get-code label instead.
                getCodeButton.setText(Prefs.getString(activity, "ea_lib_get_message_code_text"));

            }
        }
    }

    /**
     * Seconds shown on the button. It is declared before the timer, so the timer's duration is
     * computed as 60 * 1000 = 60000 ms.
     */
    private int countdown = 60;

    /**
     * The first tick fires when the timer starts, so the label reads 59 s, then 58 s, and so on.
     * Ticks and onFinish do nothing once the fragment has no activity.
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
            // Also set inside resetCountdown, so the next start begins from 60 again.
            countdown = 60;
            resetCountdown();
        }
    };

    /**
     * Greys the button and disables it so no second code can be requested during the countdown.
     */
    private void updateCountdown() {
        getCodeButton.setText(countdown + " s");
        getCodeButton.setTextColor(ResUtil.getColor(getActivity(), Prefs.getColor(activity, "ea_lib_light_gray_color")));
        getCodeButton.setBackground(ResUtil.getDrawable(getActivity(), Prefs.getDrawable(activity, "ea_login_type_bg_normal")));
        getCodeButton.setClickable(false);
    }

    /**
     * Restores the red selector and clickability. It is used both by onFinish and by the
     * server-alert reset.
     */
    private void resetCountdown() {
        countdown = 60;
        getCodeButton.setTextColor(ResUtil.getColor(getActivity(), Prefs.getColor(activity, "ea_lib_sdk_text_color_red")));
        getCodeButton.setText(Prefs.getString(activity, "ea_lib_phone_get_pass_again_text"));
        getCodeButton.setBackground(ResUtil.getDrawable(getActivity(), Prefs.getDrawable(activity, "ea_sdk_login_red_white_selector")));
        getCodeButton.setClickable(true);
    }

    @Override
    protected void initData() {
        Bundle data = getArguments();
        if(data!=null){
            // Without arguments isBind stays false, so the screen opens as the first step.
            isBind = data.getBoolean("fragment_phone_change_bind_view", false);
            oldPhonePrefix = data.getString("fragment_phone_change_old_phone_prefix","");
            oldPhoneNumber = data.getString("fragment_phone_change_old_phone_number","");
            oldPhoneCode = data.getString("fragment_phone_change_old_phone_code","");
        }
        loginBean = SdkSession.getInstance().getCommonLoginBean();
        // Preloads the prefixes so the first tap on the prefix row can usually open the list
        // directly.
        requestLocations();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no ticks reach this fragment after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing focusability while paused keeps the inputs from holding focus. onResume
        // restores both flags.
        passwordInput.setFocusable(false);
        passwordInput.setFocusableInTouchMode(false);
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
    }

    @Override
    protected View createView(View parent) {
        initBase();
        rootLayout = (LinearLayout) activity.getLayoutInflater().inflate(Prefs.getLayout(activity,"ea_fragment_phone_change_old_new"), null);
        // A no-op listener makes the root clickable, so taps on empty space are consumed here
        // instead of reaching views underneath.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Injection must come before initViews, which dereferences every mapped field.
        ViewInjector.inject(this,rootLayout);
        initViews();
        return rootLayout;
    }
}
