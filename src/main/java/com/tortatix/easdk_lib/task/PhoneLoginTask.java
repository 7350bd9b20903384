/*
 * Logs in with a phone number and password through ApiRequests.loginWithMobile, then takes one of
 * two paths chosen by isBind. In bind mode, a UserBindTask links the phone account to the account
 * already held in SdkSession, new-user tracking may run, and the session login bean is not
 * replaced. Otherwise the phone result becomes the session's CommonLoginBean under channel "au".
 * The player list then decides whether the caller must pick a player or a PlayerLoginTask starts
 * on its own. The callback reports a finished non-forced bind and the player count.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_lib.SdkSession;

/**
 * 手机号登录
 *
 */

public class PhoneLoginTask extends BaseResultAsyncTask {

    private Context context;
    /**
     * May be null; every call on it is guarded.
     */
    private PhoneLoginCallback callback;
    private String phone;
    private String clientAction;
    private String locale;
    private String password;
    /**
     * Selects the bind path in onSuccess.
     */
    private boolean isBind;
    /**
     * Not sent with the phone login; it is only forwarded to UserBindTask.
     */
    private String loginType;
    /**
     * Chooses the forced bind variant and is also passed on to UserBindTask.
     */
    private boolean isForceBind;

    /**
     * Only onLoginComplete carries data, and it fires after a non-forced bind succeeds. The other
     * two signal the player count in the plain login path.
     */
    public interface PhoneLoginCallback {
        void onLoginComplete(CommonLoginBean bean);

        void onSinglePlayer();

        void onMultiplePlayers();
    }

    /**
     * The order is locale before action and password, the same order loginWithMobile takes.
     */
    public PhoneLoginTask(Context context, PhoneLoginCallback callback, String phone, String locale, String clientAction, String password, boolean isBind, String loginType, boolean isForceBind) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.phone = phone;
        this.locale = locale;
        this.clientAction = clientAction;
        this.password = password;
        this.isBind = isBind;
        this.loginType = loginType;
        this.isForceBind = isForceBind;
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return requestPhoneLogin(params);
    }

    /**
     * Every request argument comes from fields set in the constructor, not from params.
     */
    protected StandardBaseResult<CommonLoginBean> requestPhoneLogin(Object... params) {
        return ApiRequests.loginWithMobile(context, phone, locale, clientAction, password);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("PhoneLoginAsyncTask---onError: ");
        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_login_net_error_text"));
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        Logger.logDebug("PhoneLoginAsyncTask---onSuccess: " + result);
        //保存手机号登录成功返回的数据
        CommonLoginBean loginResult = null;
        if (result != null) {
            loginResult = (CommonLoginBean) result.getResult();

            if (isBind) {
                Logger.logDebug("PhoneLoginAsyncTask---isBind");
                // A forced bind sets channel "au" and binds using the id of the first session
                // player. It starts only when the phone result has a login id and type and the
                // session holds at least one player.
                if (isForceBind) {
                    SdkSession.getInstance().setChannel("au");
                    CommonLoginBean commonLoginBean = SdkSession.getInstance().getCommonLoginBean();
                    if (loginResult != null && loginResult.getLogin_id() != null && loginResult.getLogin_type() != null &&
                            commonLoginBean != null && commonLoginBean.getPlayer_list().size() > 0){
                        // No listener is passed, so a forced bind reports nothing to callback.
                        new UserBindTask(context, null, commonLoginBean.getPlayer_list().get(0).getPlayer_id(), loginType,
                                loginResult.getLogin_id(), loginResult.getLogin_type(), loginResult.getUsername(), "",
                                "", loginResult.getAvatar(), isForceBind).execute();
                    }
                } else {
                    // A non-forced bind passes the session bean's login id rather than a player
                    // id. It forwards success to callback.onLoginComplete and ignores errors.
                    CommonLoginBean commonLoginBean = SdkSession.getInstance().getCommonLoginBean();
                    if (commonLoginBean != null && loginResult != null) {
                        new UserBindTask(context, new UserBindTask.UserBindListener() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess(CommonLoginBean bean) {
                                if (callback != null) {
                                    callback.onLoginComplete(bean);
                                }
                            }
                        }, commonLoginBean.getLogin_id(), loginType, loginResult.getLogin_id(), loginResult.getLogin_type(), loginResult.getUsername(), "",
                                "", loginResult.getAvatar(), isForceBind).execute();
                    }
                }

                // 统计绑定转化
                if (loginResult != null && loginResult.getPlayer_list() != null && loginResult.getPlayer_list().size()>0) {
                    // Tracking needs exactly one player: the outer check requires a size above 0
                    // and this one a size below 2, plus is_newuser equal to "1".
                    if (loginResult.getPlayer_list().size() < 2 && "1".equals(loginResult.getPlayer_list().get(0).getIs_newuser()) && AdStatistics.getInstance().getTracker() != null) {
                        String playerId = loginResult.getPlayer_list().get(0).getPlayer_id();
                        String platform = SdkSession.getInstance().getPayChannel(context);
                        AdStatistics.getInstance().getTracker().trackNewLogin(playerId, platform);
                    }
                }
                // Bind mode stops here, so the session login bean is not replaced and no player
                // login runs.
                return;
            }
            SdkSession.getInstance().setChannel("au");
            // Replaced even when loginResult is null.
            SdkSession.getInstance().setCommonLoginBean(loginResult);
            if (loginResult != null && loginResult.getPlayer_list() != null && loginResult.getPlayer_list().size() > 0) {

                // Fires for any non-empty list, before the count check. With two players,
                // onSinglePlayer and then onMultiplePlayers both run, no login starts, and the
                // caller must choose a player.
                if (callback != null) {
                    callback.onSinglePlayer();
                }

                if (loginResult.getPlayer_list().size() > 1) {
                    if (callback != null) {
                        callback.onMultiplePlayers();
                    }
                    return;
                } else {
                    // With a null callback, PlayerLoginTask reports to the session login callback
                    // and finishes the Activity itself.
                    new PlayerLoginTask(context, null, loginResult.getLogin_id(),
                            loginResult.getLogin_type(), loginResult.getPlayer_list().get(0)).execute();
                    if ("1".equals(loginResult.getPlayer_list().get(0).getIs_newuser()) && AdStatistics.getInstance().getTracker() != null) {
                        String playerId = loginResult.getPlayer_list().get(0).getPlayer_id();
                        String platform = SdkSession.getInstance().getPayChannel(context);
                        AdStatistics.getInstance().getTracker().trackNewLogin(playerId, platform);
                    }
                }
            }
        }
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logDebug("PhoneLoginAsyncTask---onFail: " + result);
    }
}
