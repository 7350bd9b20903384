/*
 * Logs a chosen player in through ApiRequests.loginWithPlayer, using the login id and type from an
 * earlier login step. On a non-null response it shows a toast naming the login channel and player
 * id, records the login with the ad tracker, stores the player in SdkSession and refreshes
 * UserInfoBean. The result then goes to the given PlayerLoginCallback, which takes over ending the
 * flow. Without one, the result goes to the session's login callback and the Activity, which
 * context must be, is finished.
 */
package com.tortatix.easdk_lib.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.PlayerBean;
import com.tortatix.easdk_base.bean.PlayerLoginResultBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_lib.UserInfoBean;
import com.tortatix.easdk_lib.SdkSession;

/**
 * 登录玩家帐号 获取token
 *
 */
public class PlayerLoginTask extends BaseResultAsyncTask {

    private Context context;
    private PlayerLoginCallback callback;
    private String loginId;
    private String loginType;
    /**
     * Its id is sent in the request and also used for tracking, so it must be non-null before the
     * task runs.
     */
    private PlayerBean player;
    /**
     * Read from SdkSession at the start of onSuccess, not in the constructor.
     */
    private IEASdkAPICallback.ISdkLoginCallback loginCallback;

    public interface PlayerLoginCallback {
        void onPlayerLogin(PlayerLoginResultBean bean);
    }

    /**
     * callback may be null; in that case the session login callback and an Activity finish close
     * the flow.
     */
    public PlayerLoginTask(Context context, PlayerLoginCallback callback, String loginId, String loginType, PlayerBean player) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.loginId = loginId;
        this.loginType = loginType;
        this.player = player;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestPlayerLogin(params);
    }

    protected StandardBaseResult<PlayerLoginResultBean> requestPlayerLogin(Object... params) {
        return ApiRequests.loginWithPlayer(context, loginId, loginType, player.getPlayer_id());
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("PlayerLoginAsyncTask---onError : ");
        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_login_net_error_text"));
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        Logger.logDebug("PlayerLoginAsyncTask---onSuccess : " + result);
        loginCallback = SdkSession.getInstance().getLoginCallback();
        //保存player登陆返回数据
        if (result != null && result.getResult() != null) {
            showLoggedInHint((PlayerLoginResultBean) result.getResult());
            // 统计登录
            if (AdStatistics.getInstance().getTracker() != null) {
                // Tracking uses the id of the player passed in, while the success callbacks below
                // use the id in the response bean.
                String playerId = player.getPlayer_id();
                String platform = SdkSession.getInstance().getPayChannel(context);
                AdStatistics.getInstance().getTracker().trackLogin(playerId, platform);
            }
            // The session player and user info are updated before either callback runs.
            SdkSession.getInstance().setPlayerBean(player);
            UserInfoBean.getInstance().refresh(context);
            // A caller's callback returns early without finishing the Activity, so it must end the
            // flow itself. The finish below runs even when no session login callback is set.
            if (callback != null) {
                callback.onPlayerLogin((PlayerLoginResultBean) result.getResult());
                return;
            } else if (loginCallback != null) {
                loginCallback.onLoginSuccess(((PlayerLoginResultBean) result.getResult()).getPlayer_id(), ((PlayerLoginResultBean) result.getResult()).getServer_authcode());
            }
            ((Activity)context).finish();
        }
    }

    /**
     * Picks a label from the session channel and toasts it with the response's player id. For
     * channel "au" and player id "123", the toast is the phone-login label followed by " 123".
     */
    private void showLoggedInHint(PlayerLoginResultBean bean) {
        String loggedIn = Prefs.getString(context, "ea_lib_player_has_loggedin");
        String type;
        // This check also keeps a null channel out of the String switch, where it would throw.
        // Null and empty channels get the generic logged-in label.
        if (!TextUtils.isEmpty(SdkSession.getInstance().getChannel())) {
            switch (SdkSession.getInstance().getChannel()) {
                case "ge":
                    type = Prefs.getString(context, "ea_lib_login_type_change_guest_text");
                    break;
                case "fb":
                    type = Prefs.getString(context, "ea_lib_login_type_change_facebook_text");
                    break;
                case "google":
                    type = Prefs.getString(context, "ea_lib_login_type_change_google_text");
                    break;
                case "au":
                    type = Prefs.getString(context, "ea_lib_login_type_change_phone_text");
                    break;
                // Unknown channels fall back to the same generic label used when no channel is
                // set.
                default:
                    type = Prefs.getString(context, "ea_lib_player_has_loggedin");
                    break;
            }
            ToastUtil.getInstance(context).show(type + " " + bean.getPlayer_id());
        } else {
            ToastUtil.getInstance(context).show(loggedIn + " " + bean.getPlayer_id());
        }
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logDebug("PlayerLoginAsyncTask---onFail : " + result);
    }
}
