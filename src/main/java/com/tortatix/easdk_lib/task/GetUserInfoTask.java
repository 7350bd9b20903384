/*
 * Refreshes the logged-in user's information and stores it back in SdkSession. requestUserInfo
 * reads the current CommonLoginBean and PlayerBean from SdkSession and sends the login id, login
 * type and player id to ApiRequests.fetchUserInfo. When the response has a result, onSuccess
 * replaces the session's CommonLoginBean and then passes the same object to the callback. A
 * missing result, onMessage and onFailure report onError.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_lib.SdkSession;

/**
 * 获取用户信息异步类
 */
public class GetUserInfoTask extends BaseResultAsyncTask {
    private Context context;
    /**
     * Called in every hook without a null check, so the constructor needs a non-null callback.
     */
    private UserInfoCallback callback;

    public GetUserInfoTask(Context context, UserInfoCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Same as the two-argument form, but passes isShowProgress on to the base class.
     */
    public GetUserInfoTask(Context context, UserInfoCallback callback, boolean isShowProgress) {
        super(context, isShowProgress);
        this.context = context;
        this.callback = callback;
    }

    protected StandardBaseResult<CommonLoginBean> requestUserInfo(Object... params) {
        CommonLoginBean loginSession = SdkSession.getInstance().getCommonLoginBean();
        PlayerBean playerBean = SdkSession.getInstance().getPlayerBean();
        // Both session objects must be set; otherwise null is returned and no request is made.
        if (loginSession != null && playerBean != null) {
            return ApiRequests.fetchUserInfo(context, loginSession.getLogin_id(), loginSession.getLogin_type(), playerBean.getPlayer_id());
        } else {
            return null;
        }
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("onError");
        callback.onError();
    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);
        Logger.logDebug("GetUserInfoAsyncTask---onSuccess : " + response);
        if (null != response && null != response.getResult()) {
            // The session is updated before the callback runs, so the callback already sees the
            // new values through SdkSession.
            SdkSession.getInstance().setCommonLoginBean((CommonLoginBean) response.getResult());
            callback.onSuccess((CommonLoginBean) response.getResult());
        } else {
            callback.onError();
        }

    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        Logger.logDebug("onFail" + response);
        callback.onError();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestUserInfo(params);
    }

    /**
     * 获取用户信息接口回调接口类
     */
    public interface UserInfoCallback {
        /**
         * 成功获取时回调
         *
         * @param user 用户信息数据类
         */
        void onSuccess(CommonLoginBean user);

        /**
         * 失败时回调
         */
        void onError();
    }

}
