/*
 * Asks the server to send a verification code to a phone number in the background and reports to
 * an optional VerificationCodeCallback. requestVerificationCode passes the area code and phone
 * number fixed at construction to ApiRequests.requestVerificationCode. The VerificationCodeBean
 * result is never read. onSuccess reports success, while onMessage and onFailure report onError,
 * with onFailure first showing a localized toast.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.bean.VerificationCodeBean;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;

/**
 * 获取验证码异步类
 */
public class GetVerificationCodeTask extends BaseResultAsyncTask {
    private final String logTag = "GetVerificationCodeAsyncTask---";
    private Context context;
    private String areaCode;//国际区号码
    private String phoneNumber;//手机号码
    private VerificationCodeCallback callback;

    public GetVerificationCodeTask(Context context, String areaCode, String phoneNumber, VerificationCodeCallback callback) {
        super(context);
        this.context = context;
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
        this.callback = callback;
    }

    protected StandardBaseResult<VerificationCodeBean> requestVerificationCode(Object... params) {
        // The area code goes before the phone number here, matching this constructor.
        // GetTempPasswordTask's request takes the number first.
        return ApiRequests.requestVerificationCode(context, areaCode, phoneNumber);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug(logTag + " onError : ");
        ToastUtil.getInstance(context).show(Prefs.getString(context,"ea_lib_change_phone_get_code_error_text"));
        if(callback!=null){
            // The callback may be null, so each hook checks it before calling.
            callback.onError();
        }
    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);
        Logger.logDebug(logTag + "onSuccess : " + response);
        if(callback!=null){
            callback.onSuccess();
        }
    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        Logger.logDebug(logTag + "onFail : " + response);
        if(callback!=null){
            callback.onError();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The params given to execute are ignored; only the constructor fields are sent.
        return requestVerificationCode(params);
    }

    /**
     * 获取验证码接口回调接口类
     */
    public interface VerificationCodeCallback {
        /**
         * 获取成功时回调
         */
        void onSuccess();

        /**
         * 获取失败时回调
         */
        void onError();
    }
}
