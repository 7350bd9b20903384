/*
 * Deletes the signed-in player's account on the server in the background and reports the outcome
 * to the game's delete callback. doInBackground reads the player id from the session and sends the
 * request. The result then reaches one of the three overridden hooks, and each hook makes one call
 * on the callback.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_lib.SdkSession;

/**
 * 删除账号异步类
 */
public class DeleteAccountTask extends BaseResultAsyncTask {
    private Context context;
    private IEASdkAPICallback.ISdkDeleteAccountCallback callback;

    public DeleteAccountTask(Context context, IEASdkAPICallback.ISdkDeleteAccountCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    protected StandardBaseResult<Object> requestDeleteAccount(Object... params) {
        // Assumes a player is signed in; a null PlayerBean would throw a NullPointerException
        // here, on the background thread.
        PlayerBean playerBean = SdkSession.getInstance().getPlayerBean();
        return ApiRequests.deleteAccount(context, playerBean.getPlayer_id());
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        // A transport failure has no server code, so the callback gets -1 with a fixed text.
        callback.onFail(-1, "error");
    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);
        // Code 0 is the server's success; any other code is passed on with the server's error
        // text.
        if (response.getCode() == 0) {
            callback.onSuccess();
        } else {
            callback.onFail(response.getCode(), response.getError_info());
        }
    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        // A server message always counts as a failure and carries the server's own code and text.
        callback.onFail(response.getCode(), response.getError_info());
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestDeleteAccount(params);
    }

}
