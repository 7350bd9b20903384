/*
 * Recovers a player account from a player id and recover code on a background thread, then logs
 * that player in. On success the returned login bean replaces the session's, the channel becomes
 * "ge", and the first player's recover code is saved, drawn as an image and announced. A
 * PlayerLoginTask is then started for that player, and its result is passed on to this task's
 * callback. A network failure shows the find-guest error toast, while a server message is only
 * logged.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.PlayerLoginResultBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.PictureUtil;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_lib.SdkSession;

/**
 * 登录玩家帐号 获取token（恢复码找回）
 *
 */
public class PlayerRecoverTask extends BaseResultAsyncTask {

    private Context context;
    /**
     * Optional. When null, the player login still runs, but its result goes nowhere.
     */
    private PlayerRecoverCallback callback;
    private String playerId;
    private String recoverCode;

    public interface PlayerRecoverCallback {
        void onPlayerLogin(PlayerLoginResultBean bean);
    }

    /**
     * playerId and recoverCode go straight to recoverPlayer.
     */
    public PlayerRecoverTask(Context context, PlayerRecoverCallback callback, String playerId, String recoverCode) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.playerId = playerId;
        this.recoverCode = recoverCode;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestPlayerRecover(params);
    }

    /**
     * params are ignored; the request uses only the fields set in the constructor.
     */
    protected StandardBaseResult<CommonLoginBean> requestPlayerRecover(Object... params) {
        return ApiRequests.recoverPlayer(context, playerId, recoverCode);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("PlayerRecoverAsyncTask---onError : ");
        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_find_guest_net_error_text"));
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        Logger.logDebug("PlayerRecoverAsyncTask---onSuccess: " + result);
        // A null result or body does nothing, with no toast.
        if (result != null && result.getResult() != null) {
            final CommonLoginBean loginResult = (CommonLoginBean) result.getResult();
            // This is set before the list is checked, so an empty player list still replaces the
            // session bean, but no code is saved and no login starts.
            SdkSession.getInstance().setCommonLoginBean(loginResult);
            if(loginResult.getPlayer_list() != null && loginResult.getPlayer_list().size() > 0) {
                //保存恢复码
                SdkSession.getInstance().setChannel("ge");
                // The channel is set just above, so PlayerLoginTask's logged-in toast uses the
                // guest wording.
                AppInfo.saveRecoverCode(context, loginResult.getPlayer_list().get(0).getRecover_code());
                //绘制恢复码图片
                PictureUtil.drawRecoverImage(context
                        , loginResult.getPlayer_list().get(0).getPlayer_id()
                        , loginResult.getPlayer_list().get(0).getRecover_code());
                // The code is saved and the image drawn before the player login, so both stay even
                // if that login fails.
                ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_base_code_saved"));

                //自动登录
                new PlayerLoginTask(context, new PlayerLoginTask.PlayerLoginCallback() {
                    // This anonymous callback is never null, so PlayerLoginTask neither notifies
                    // the session login callback nor finishes the Activity. Whoever supplies this
                    // task's callback has to do both.
                    @Override
                    public void onPlayerLogin(PlayerLoginResultBean bean) {
                        if (callback != null) {
                            callback.onPlayerLogin(bean);
                        }
                    }
                }, loginResult.getLogin_id(), loginResult.getLogin_type(), loginResult.getPlayer_list().get(0)).execute();
            }
        }
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        // No toast is shown on this path, unlike onFailure.
        Logger.logDebug("PlayerRecoverAsyncTask---onFail : " + result);
    }
}
