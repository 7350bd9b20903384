/*
 * Uploads avatar files for the logged-in account in the background and reports the outcome through
 * UploadAvatarListener. requestUpload reads the login id and type from the CommonLoginBean held in
 * SdkSession, so a login must be stored there before execute. A failed request and a server
 * message both end in listener.onError, while a non-null success result goes to
 * listener.onSuccess.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.bean.UpLoadAvatarBean;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_lib.SdkSession;

import java.io.File;
import java.util.HashMap;

public class UploadAvatarTask extends BaseResultAsyncTask {
    private HashMap<String, File> avatarFiles;
    private Context context;
    /**
     * Used without a null check in every callback, so a listener must be supplied.
     */
    private UploadAvatarListener listener;

    public UploadAvatarTask(Context context, HashMap<String, File> avatarFiles, UploadAvatarListener listener) {
        super(context, true);
        this.context = context;
        this.avatarFiles = avatarFiles;
        this.listener = listener;
    }

    protected StandardBaseResult<UpLoadAvatarBean> requestUpload(Object... params) {
        // The upload address comes from AppInfo rather than being passed in.
        return ApiRequests.uploadAvatar(context, AppInfo.getUploadUrl(context), SdkSession.getInstance().getCommonLoginBean().getLogin_id(), SdkSession.getInstance().getCommonLoginBean().getLogin_type(), avatarFiles);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("onError:");
        listener.onError();
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        if (result != null) {
            // A null result reaches neither listener method.
            listener.onSuccess(result);
        }
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logDebug("onFail:" + result.toString());
        listener.onError();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestUpload(params);
    }

    public interface UploadAvatarListener {
        void onError();

        void onSuccess(StandardBaseResult<UpLoadAvatarBean> updateProfileBeanStandardBaseResult);
    }
}
