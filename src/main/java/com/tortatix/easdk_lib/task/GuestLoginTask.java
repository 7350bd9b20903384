/*
 * Signs a device in as a guest: the background step calls ApiRequests.bindDevice, and on success
 * the returned CommonLoginBean is stored in SdkSession and its first player is logged in through a
 * PlayerLoginTask. Before that player login starts, the guest path sets the session channel to
 * "ge" and saves the first player's recover code. When the player login reports back, a dialog
 * that cannot be cancelled tells the user about the recover code. Its OK button saves a recover
 * image, reports the player id and server auth code to the session login callback, and finishes
 * the Activity, so the context must be an Activity.
 */
package com.tortatix.easdk_lib.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.ad_statistics.AdStatistics;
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
 * 游客登录获取玩家帐号
 *
 */
public class GuestLoginTask extends BaseResultAsyncTask {

    /**
     * Used for the request, toasts and the dialog, and cast to Activity at the end of the flow.
     */
    private Context context;

    public GuestLoginTask(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestGuestLogin(params);
    }

    /**
     * Reads nothing from params; bindDevice receives only the context.
     */
    protected StandardBaseResult<CommonLoginBean> requestGuestLogin(Object... params) {
        return ApiRequests.bindDevice(context);
    }

    /**
     * On network failure this only logs and shows the localized network-error toast; session state
     * is left as it was.
     */
    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("GuestLoginAsyncTask---onError : ");
        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_login_net_error_text"));
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        Logger.logDebug("GuestLoginAsyncTask---onSuccess : " + result);
        if (result != null) {
            // The bean is written to the session even when it is null, replacing any earlier login
            // bean.
            final CommonLoginBean loginBean = (CommonLoginBean) result.getResult();
            SdkSession.getInstance().setCommonLoginBean(loginBean);
            // An empty player list ends the flow here, with no player login and no toast.
            if (loginBean != null && loginBean.getPlayer_list().size() > 0) {
                SdkSession.getInstance().setChannel("ge");
                //保存恢复码
                AppInfo.saveRecoverCode(context, loginBean.getPlayer_list().get(0).getRecover_code());
                //自动登陆
                new PlayerLoginTask(context, new PlayerLoginTask.PlayerLoginCallback() {
                    // This callback is non-null, so PlayerLoginTask returns without finishing the
                    // Activity and leaves the finish to the OK button below.
                    @Override
                    public void onPlayerLogin(final PlayerLoginResultBean bean) {

                        new AlertDialog.Builder(context)
                                .setTitle(Prefs.getString(context, "ea_lib_alert_title"))
                                .setMessage(Prefs.getString(context, "ea_lib_guest_login_hint_text"))
                                .setPositiveButton(Prefs.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The toast shows the same first-player code that
                                        // AppInfo.saveRecoverCode stored earlier.
                                        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_recover_code_num_text")
                                                + ": " + loginBean.getPlayer_list().get(0).getRecover_code());
                                        PictureUtil.drawRecoverImage(context
                                                , loginBean.getPlayer_list().get(0).getPlayer_id()
                                                , loginBean.getPlayer_list().get(0).getRecover_code());
                                        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_base_code_saved"));
                                        // The id and auth code come from the player-login response
                                        // bean, not from the guest login bean.
                                        if (SdkSession.getInstance().getLoginCallback() != null) {
                                            SdkSession.getInstance().getLoginCallback().onLoginSuccess(bean.getPlayer_id(), bean.getServer_authcode());
                                        }
                                        ((Activity)context).finish();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }, loginBean.getLogin_id(), loginBean.getLogin_type(), loginBean.getPlayer_list().get(0)).execute();
                // Runs right after the player login is started, not after it finishes, because
                // execute returns at once; a new user is therefore counted before that login
                // completes. is_newuser is compared as the string "1".
                if ("1".equals(loginBean.getPlayer_list().get(0).getIs_newuser()) && AdStatistics.getInstance().getTracker() != null) {
                    String playerId = loginBean.getPlayer_list().get(0).getPlayer_id();
                    String platform = SdkSession.getInstance().getPayChannel(context);
                    AdStatistics.getInstance().getTracker().trackNewLogin(playerId, platform);
                }
            }
        }
    }

    /**
     * Adds only a log line here, with no toast of its own.
     */
    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logDebug("GuestLoginAsyncTask---onFail : " + result);
    }
}
