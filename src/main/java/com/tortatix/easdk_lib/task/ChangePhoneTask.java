/*
 * Moves an account's phone binding from an old number to a new one in a background request,
 * sending a region code and a verification code for each number, and reports to an optional
 * ChangePhoneCallback. requestChangePhone sends the six values fixed at construction to
 * ApiRequests.changePhone. onSuccess reports success. onFailure shows a localized network-error
 * toast and reports onFail(false). onMessage reports onFail(true) only when the response's message
 * type is "alert", so the caller can tell that case apart from other failures.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;

/**
 * 修改手机号的异步类
 */
public class ChangePhoneTask extends BaseResultAsyncTask {
    /**
     * Prefix shared by every debug line this task logs.
     */
    private final String logTag = "ChangePhoneAsyncTask---";
    private Context context;
    private String oldPhoneNumber;//原手机号码
    private String oldLocale;// 原手机号的地区码，区号。如：86
    private String oldCode;//原手机号的验证码
    private String newPhoneNumber;//想更换手机号绑定的新手机号码
    private String newLocale;// 新手机号的地区码
    private String newCode;//新手机号的验证码
    private ChangePhoneCallback callback;

    public ChangePhoneTask(Context context, String oldPhoneNumber, String oldLocale, String oldCode, String newPhoneNumber,
                           String newLocale, String newCode, ChangePhoneCallback callback) {
        super(context);
        this.context = context;
        this.oldPhoneNumber = oldPhoneNumber;
        this.oldLocale = oldLocale;
        this.oldCode = oldCode;
        this.newPhoneNumber = newPhoneNumber;
        this.newLocale = newLocale;
        this.newCode = newCode;
        this.callback = callback;
    }

    protected StandardBaseResult<Object> requestChangePhone(Object... params) {
        // The params given to execute are ignored. Only the constructor fields are sent: the old
        // number, region and code first, then the new ones.
        return ApiRequests.changePhone(context, oldPhoneNumber, oldLocale, oldCode, newPhoneNumber, newLocale, newCode);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug(logTag + "onError : ");
        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_change_phone_net_error_text"));
        if (callback != null) {
            callback.onFail(false);
        }
    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);
        Logger.logDebug(logTag + "   result : " + response);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        Logger.logDebug(logTag + "onFail : " + response);
        // 添加type判断  type=alert
        if (response != null && "alert".equals(response.getMessage_type())) {
            if (callback != null) {
                callback.onFail(true);
            }
        } else {
            if (callback != null) {
                callback.onFail(false);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestChangePhone(params);
    }

    /**
     * 修改手机号接口回调接口类
     */
    public interface ChangePhoneCallback {
        /**
         * 修改手机号成功时回调
         */
        void onSuccess();

        /**
         * 修改手机号失败时回调
         * @param isAlert 返回消息类型是否为 alert
         */
        void onFail(boolean isAlert);
    }
}
