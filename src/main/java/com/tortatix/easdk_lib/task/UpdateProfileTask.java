/*
 * Sends a new avatar and/or username for a user to the server in the background. On success it
 * copies the changed fields into the session's login bean so the local profile matches. The
 * listener learns only success or failure: server messages and transport errors both end in
 * onFailure.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_lib.SdkSession;

public class UpdateProfileTask extends BaseResultAsyncTask {
    private Context context;
    private String userId, avatar, username;
    private SetInfoListener listener;

    public UpdateProfileTask(Context context, String userId, String avatar, String username, SetInfoListener listener) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.avatar = avatar;
        this.username = username;
        this.listener = listener;
    }

    /**
     * params is ignored; every value sent comes from the constructor fields.
     */
    protected StandardBaseResult<Object> requestSetInfo(Object... params) {
        return ApiRequests.updateProfile(context, userId, avatar, username);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("SetInfoAsyncTask---onError : ");
        listener.onFailure();
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        // Only non-null fields are copied, so passing null for one field leaves its cached value
        // as it was. The copy runs before the listener, so a listener that reads the session sees
        // the new values.
        if (avatar != null) {
            SdkSession.getInstance().getCommonLoginBean().setAvatar(avatar);
        }
        if (username != null) {
            SdkSession.getInstance().getCommonLoginBean().setUsername(username);
        }
        listener.onSuccess();
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logDebug("SetInfoAsyncTask---onFail : " + result);
        // The result is only logged; the listener gets no code or text, the same as for a network
        // error.
        listener.onFailure();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestSetInfo(params);
    }

    /**
     * Outcome callback; neither method carries a reason.
     */
    public interface SetInfoListener {
        void onSuccess();

        void onFailure();
    }
}
