/*
 * Requests an SMS for a phone number and area code in the background and reports to an optional
 * TempPasswordCallback. requestTempPassword calls ApiRequests.requestSms with the two values fixed
 * at construction. onSuccess may show the returned sms field as a toast before reporting success.
 * onMessage reports onError, and onFailure shows a localized toast before doing the same.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.bean.SMSBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;

/**
 * 获取临时密码异步类
 */
public class GetTempPasswordTask extends BaseResultAsyncTask {
    private Context context;
    private TempPasswordCallback callback;
    private String phoneNumber;//手机号码
    private String areaCode;// 地区码，区号。如：86

    public GetTempPasswordTask(Context context, TempPasswordCallback callback, String phoneNumber, String areaCode) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.phoneNumber = phoneNumber;
        this.areaCode = areaCode;
    }

    protected StandardBaseResult<SMSBean> requestTempPassword(Object... params) {
        return ApiRequests.requestSms(context, phoneNumber, areaCode);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("GetTempPasswordAsyncTask---onError: ");
        ToastUtil.getInstance(context).show(Prefs.getString(context,"ea_lib_get_temp_fail_text"));
        if(callback!=null){
            callback.onError();
        }
    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);
        Logger.logDebug("GetTempPasswordAsyncTask---onSuccess: " + response);
        // A response without a result returns here with neither callback method called, so the
        // caller gets no notice in this case.
        if (null == response || null == response.getResult()) {
            return;
        }

        String sms = ((SMSBean) response.getResult()).getSms();
        // Null and the string "-1" are not shown; any other value, such as "123456", appears as a
        // toast.
        if (null != sms && !sms.equals("-1")) {
            ToastUtil.getInstance(context).show("" + ((SMSBean) response.getResult()).getSms());
        }
        if(callback!=null){
            // Success is reported whether or not a toast was shown.
            callback.onSuccess();
        }


    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        Logger.logDebug("GetTempPasswordAsyncTask---onFail: " + response);
        if(callback!=null){
            callback.onError();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestTempPassword(params);
    }

    /**
     * 获取临时密码接口回调接口类
     */
    public interface TempPasswordCallback {
        /**
         * 成功获取时回调
         */
        void onSuccess();

        /**
         * 失败时回调
         */
        void onError();
    }
}
