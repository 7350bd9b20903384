/*
 * Binds a second account, described by the levelb fields, to the account given by levelaId and
 * levelaType, and updates the session with the login returned. doInBackground calls requestBind,
 * which passes these fields to ApiRequests.bindAccount. On success the session bean and channel
 * are replaced and user info is refreshed. In silent mode the first stored player is logged in
 * again under the new login, and the listener is not told of the success.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_lib.SdkSession;
import com.tortatix.easdk_lib.UserInfoBean;

public class UserBindTask extends BaseResultAsyncTask {
    private Context context;
    private String levelaId, levelaType, levelbId, levelbType, levelbName, levelbEmail, levelbBirthday, levelbAvatar;
    private UserBindListener listener;
    /**
     * When true, success starts a player login instead of calling listener.onSuccess; failures
     * still reach the listener.
     */
    private boolean silent;
    public UserBindTask(Context context, UserBindListener listener, String levelaId, String levelaType, String levelbId, String levelbType, String levelbName, String levelbEmail, String levelbBirthday, String levelbAvatar, boolean silent) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.levelaId = levelaId;
        this.levelaType = levelaType;
        this.levelbId = levelbId;
        this.levelbType = levelbType;
        this.levelbName = levelbName;
        this.levelbEmail = levelbEmail;
        this.levelbBirthday = levelbBirthday;
        this.levelbAvatar = levelbAvatar;
        this.silent = silent;
    }

    protected StandardBaseResult<CommonLoginBean> requestBind(Object... params) {
        return ApiRequests.bindAccount(context, levelaId, levelaType, levelbId, levelbType, levelbName, levelbEmail, levelbBirthday, levelbAvatar);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("UserBindAsyncTask---onError : ");
        // A failed request shows a bind network-error toast before the listener hears of it,
        // whereas a server message in onMessage reaches the listener without a toast.
        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_bind_net_error_text"));
        if(listener != null)
            listener.onError();
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        Logger.logDebug("UserBindAsyncTask---onSuccess : " + result);
        if (result != null && result.getResult() != null) {
            final CommonLoginBean loginResult = (CommonLoginBean) result.getResult();
            // Read before the session bean is replaced below, so the player comes from the login
            // held before binding while the id and type come from the bind reply.
            CommonLoginBean bean = SdkSession.getInstance().getCommonLoginBean();
            // In silent mode with no stored players, no player login starts, yet the session is
            // still updated and the listener is still skipped.
            if(silent && bean != null && bean.getPlayer_list() != null && bean.getPlayer_list().size() > 0){
                /**
                 * 接口登入游戏
                 */
                new PlayerLoginTask(context, null, loginResult.getLogin_id(), loginResult.getLogin_type(),
                        bean.getPlayer_list().get(0)).execute();
            }

            UserInfoBean.getInstance().refresh(context);
            SdkSession.getInstance().setCommonLoginBean(loginResult);/*常量数据缓存*/
            // The bound account's type becomes the session channel.
            SdkSession.getInstance().setChannel(levelbType);
            if(silent) return;
            if(listener != null) listener.onSuccess((CommonLoginBean) result.getResult());
        }
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logDebug("UserBindAsyncTask---onFail : " + result);
        if(listener != null){
            listener.onError();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestBind(params);
    }

    public interface UserBindListener {
        void onSuccess(CommonLoginBean commonLoginBean);

        void onError();
    }
}
