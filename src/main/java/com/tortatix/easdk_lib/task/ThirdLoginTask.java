/*
 * Sends a third-party platform login to the server in the background and acts on the reply.
 * doInBackground delegates to requestLogin, which passes the fields captured by the constructor to
 * ApiRequests.thirdPartyLogin, and the overridden callbacks handle the outcome. A successful reply
 * is stored in SdkSession. When the reply carries players, the channel is saved, and then either
 * the single player is logged in through PlayerLoginTask or the listener is told there are several
 * to choose from.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_lib.SdkSession;

public class ThirdLoginTask extends BaseResultAsyncTask {
    private Context context;
    private String thirdId, platform, birthday, token, sex, email, avatar, userName;
    /**
     * Called only when the reply has more than one player; it may be null, and is then skipped.
     */
    private MultiplePlayersListener listener;

    /**
     * 第三方平台登陆后，发送登陆请求
     */
    public ThirdLoginTask(Context context, MultiplePlayersListener listener, String thirdId,
                          String platform, String birthday, String token,
                          String sex, String email, String avatar, String userName) {
        super(context);
        this.context = context;
        this.listener = listener;

        this.thirdId = thirdId;
        this.platform = platform;
        this.birthday = birthday;
        this.token = token;
        this.sex = sex;
        this.email = email;
        this.avatar = avatar;
        this.userName = userName;
    }

    /**
     * The params are ignored; every value sent comes from the constructor fields.
     */
    protected StandardBaseResult<CommonLoginBean> requestLogin(Object... params) {
        return ApiRequests.thirdPartyLogin(context, thirdId, platform, birthday, token, sex, email, avatar, userName);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("ThirdLoginAsyncTask---onError : ");
        // A failed request is shown to the user as a network error, whereas a server message in
        // onMessage is only logged.
        ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_lib_login_net_error_text"));
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        Logger.logDebug("ThirdLoginAsyncTask---onSuccess : " + result);
        if (result != null) {
            // The bean is stored even when it is null or has no players, replacing any earlier
            // login in the session.
            CommonLoginBean commonLoginBean = (CommonLoginBean) result.getResult();
            SdkSession.getInstance().setCommonLoginBean(commonLoginBean);

            if (null != commonLoginBean
                    && null != commonLoginBean.getPlayer_list()
                    && commonLoginBean.getPlayer_list().size() > 0) {
                /**
                 * 保存登录渠道
                 */
                SdkSession.getInstance().setChannel(platform);
                if (commonLoginBean.getPlayer_list().size() > 1) {  //两个以上角色
                    if (listener != null) {
                        listener.onMultiplePlayers();
                    }
                } else {    //只有一个角色
                    /**
                     * 直接登入游戏
                     */
                    new PlayerLoginTask(context, null,
                            commonLoginBean.getLogin_id(),
                            commonLoginBean.getLogin_type(),
                            commonLoginBean.getPlayer_list().get(0)).execute();
                }


                /**
                 * 新用户上报广告统计
                 */
                if ("1".equals(commonLoginBean.getPlayer_list().get(0).getIs_newuser()) && AdStatistics.getInstance().getTracker() != null) {
                    // Reported only when the first player is flagged "1" and a tracker exists; the
                    // first player is checked even when several players were returned.
                    AdStatistics.getInstance().getTracker().trackNewLogin(commonLoginBean.getPlayer_list().get(0).getPlayer_id(),SdkSession.getInstance().getPayChannel(context));
                }
            }
        }
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logDebug("ThirdLoginAsyncTask---onFail : " + result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestLogin(params);
    }

    public interface MultiplePlayersListener {
        void onMultiplePlayers();
    }
}
