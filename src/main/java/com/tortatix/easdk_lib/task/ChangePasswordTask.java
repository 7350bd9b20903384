/*
 * Sends a password change for one account as a background request and reports the outcome to an
 * optional ChangePasswordCallback. doInBackground forwards to requestChangePassword, which sends
 * the account and both passwords held since construction to ApiRequests.changePassword. Of the
 * three result hooks, onSuccess reports success, while onMessage and onFailure both report
 * onError. Only onFailure also shows a localized network-error toast.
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
 * 修改密码异步类
 */
public class ChangePasswordTask extends BaseResultAsyncTask {
    private Context context;
    private ChangePasswordCallback callback;
    private String oldPassword;//旧密码
    private String newPassword;//新密码
    private String account;//账号

    public ChangePasswordTask(Context context, ChangePasswordCallback callback, String oldPassword,
                              String newPassword, String account) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.account = account;
    }

    protected StandardBaseResult<Object> requestChangePassword(Object... params) {
        // The argument order is account, new password, then old password, while the constructor
        // takes the old password before the new one. The params given to execute are ignored.
        return ApiRequests.changePassword(context, account, newPassword, oldPassword);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("ChangePasswordAsyncTask---onError : " );
        // The toast text is read from Prefs by key when the failure happens, not stored in the
        // task.
        ToastUtil.getInstance(context).show(Prefs.getString(context,"ea_lib_change_password_net_error_text"));
        // The callback may be null, so each hook checks it before calling.
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);
        Logger.logDebug("ChangePasswordAsyncTask---onSuccess : " + response);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        Logger.logDebug("ChangePasswordAsyncTask---onFail : " + response);
        if(callback!=null){
            callback.onError();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestChangePassword(params);
    }

    /**
     * 修改密码接口回调类
     */
    public interface ChangePasswordCallback {
        /**
         * 修改成功时回调
         */
        void onSuccess();

        /**
         * 修改密码失败时回调
         */
        void onError();
    }
}
