/*
 * Asks the server to reset the recover code for one player id on a background thread and hands the
 * returned ResetRecoverBean to an optional callback. A network failure shows a reset-specific
 * toast, and a server message is only logged.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.bean.ResetRecoverBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;

/**
 * 恢复码恢复重置
 *
 */
public class ResetRecoverTask extends BaseResultAsyncTask {

    private Context context;
    private ResetRecoverCallback callback;
    /**
     * This is the only request input besides context.
     */
    private String playerId;

    /**
     * callback may be null, and then the result is dropped.
     */
    public ResetRecoverTask(Context context, ResetRecoverCallback callback, String playerId) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.playerId = playerId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestResetRecover(params);
    }

    protected StandardBaseResult<ResetRecoverBean> requestResetRecover(Object... params) {
        // params are ignored.
        return ApiRequests.requestResetRecover(context, playerId);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("ResetRecoverAsyncTask---onError: ");
        // Uses reset-specific error text, unlike the login tasks.
        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_recover_reset_net_error_text"));
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        Logger.logDebug("ResetRecoverAsyncTask---onSuccess: " + result);
        // Only a non-null result body reaches the callback. onFailure and onMessage never call it,
        // so the caller hears nothing on those paths.
        if (result != null && result.getResult() != null) {
            if (callback != null) {
                // The body is cast to ResetRecoverBean, so a body of another type would throw
                // ClassCastException here.
                callback.onResetRecover((ResetRecoverBean) result.getResult());
            }
        }
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        // This path only logs and shows no toast, unlike onFailure.
        Logger.logDebug("ResetRecoverAsyncTask---onFail: " + result);
    }

    /**
     * Called on success with the reset response body, which is never null.
     */
    public interface ResetRecoverCallback {
        void onResetRecover(ResetRecoverBean bean);
    }
}
