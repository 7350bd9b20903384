/*
 * Fetches the device state in the background and uses it to start the login flow. When the
 * response carries a result, onSuccess stores that result in SdkSession as the CommonLoginBean and
 * opens ActivityLogin. It shows FragmentUserAgreement first when the app needs a user agreement
 * and has agreement text, and FragmentStartLogin otherwise. onFailure, onMessage, and a success
 * without a result all report onLoginFail to the login callback. That callback is read from
 * SdkSession in each hook rather than passed in.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.easdk_lib.ui.FragmentUserAgreement;

/**
 * 获取Device信息异步类
 */
public class GetDeviceStateTask extends BaseResultAsyncTask {
    /**
     * Reloaded from SdkSession in each hook before use, so it holds the callback registered when
     * the hook runs, not when the task was built.
     */
    private IEASdkAPICallback.ISdkLoginCallback loginCallback;
    private Context context;

    public GetDeviceStateTask(Context context) {
        super(context);
        this.context = context;
    }

    protected StandardBaseResult<CommonLoginBean> requestDeviceState(Object... params) {
        return ApiRequests.getDeviceState(context);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("GetDeviceStateAsyncTask---onError : " );
        loginCallback = SdkSession.getInstance().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginFail();
        }
    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);
        Logger.logDebug("GetDeviceStateAsyncTask---onSuccess : " + response);
        loginCallback = SdkSession.getInstance().getLoginCallback();
        if (response != null && response.getResult() != null) {
            SdkSession.getInstance().setCommonLoginBean((CommonLoginBean) response.getResult());
            Intent intent;
            // Both conditions must hold. An app flagged as needing an agreement but with empty
            // agreement content goes straight to FragmentStartLogin.
            if (AppInfo.needUserAgreement(context) && !TextUtils.isEmpty(AppInfo.getUserAgreementContent(context))) {
                intent = ActivityLogin.createIntent(context, FragmentUserAgreement.class);
            } else {
                intent = ActivityLogin.createIntent(context, FragmentStartLogin.class);
            }
            context.startActivity(intent); //打开登录页面

        } else {
            // 返回失败 返回登录失败
            if (loginCallback != null) {
                loginCallback.onLoginFail();
            }
        }
    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        Logger.logDebug("GetDeviceStateAsyncTask---onFail : " + response);
        loginCallback = SdkSession.getInstance().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginFail();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The params given to execute are ignored; the request depends only on the context.
        return requestDeviceState(params);
    }

}
