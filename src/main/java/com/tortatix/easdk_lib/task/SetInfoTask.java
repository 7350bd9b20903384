/*
 * Reports a game role to the server, along with the session login type, device id, session player
 * id, push token and a stored begin/finish time window. The request reads the session login bean
 * and player bean on the background thread, so a player login must have completed first. On
 * success, the server and role ids and names are stored in the session, the current time is saved,
 * and a float window may be shown whose click opens the personal home. A network failure or server
 * message is only logged.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_base.bean.RoleInfoBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_base.ui.view.FloatWindowParams;
import com.tortatix.easdk_base.util.DeviceInfo;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.StringUtils;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.SdkSession;

/**
 * 用户角色数据统计
 *
 */

public class SetInfoTask extends BaseResultAsyncTask {

    private Context context;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The level and VIP level are sent in the request but are not kept in the stored RoleInfoBean.
     */
    private String roleLevel;
    private String roleVipLevel;

    public SetInfoTask(Context context, String serverId, String serverName, String roleId
            , String roleName, String roleLevel, String roleVipLevel) {
        super(context);
        this.context = context;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleVipLevel = roleVipLevel;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestSetInfo(params);
    }

    /**
     * Both times must be non-empty and finish must be strictly later, else both are sent empty.
     * For example, begin "1000" and finish "1000" are both cleared. A non-numeric stored value
     * throws NumberFormatException here.
     */
    protected StandardBaseResult<Object> requestSetInfo(Object... params) {
        String finishTime = AppInfo.getFinishTime(context);
        String beginTime = AppInfo.getBeginTime(context);
        if (!StringUtils.isEmpty(finishTime) && !StringUtils.isEmpty(beginTime)) {
            // For example, begin "1000" and finish "2500" pass and are sent unchanged, while begin
            // "2000" and finish "1500" are both cleared.
            if (Long.parseLong(finishTime) <= Long.parseLong(beginTime)) {
                Logger.logError("SetInfoAsyncTask---finishTime " + finishTime + " less than beginTime " + beginTime);
                beginTime = "";
                finishTime = "";
            }
        } else {
            // If either value is missing, both are cleared, so the server never gets just one end
            // of the window.
            Logger.logError("SetInfoAsyncTask---finishTime or beginTime is null or empty.");
            beginTime = "";
            finishTime = "";
        }

        // Needs the session login bean and player bean set, as after a PlayerLoginTask success.
        return ApiRequests.reportRole(context
                , SdkSession.getInstance().getCommonLoginBean().getLogin_type()
                , DeviceInfo.getDeviceId(context)
                , SdkSession.getInstance().getPlayerBean().getPlayer_id()
                , AppInfo.getPushToken(context)
                , serverId, serverName
                , roleId, roleName
                , beginTime, finishTime
                , roleLevel, roleVipLevel);
    }

    /**
     * On failure no role info is stored and no float window is shown.
     */
    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logDebug("SetInfoAsyncTask---onError : ");
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        // The response body is not read; the role info is saved from this task's own fields.
        Logger.logDebug("SetInfoAsyncTask---onSuccess : " + result);
        //保存游戏信息
        RoleInfoBean bean = new RoleInfoBean();
        // Only the server and role ids and names are stored in the session bean.
        bean.setGame_server_id(serverId);
        bean.setGame_server_name(serverName);
        bean.setGame_role_id(roleId);
        bean.setGame_role_name(roleName);
        SdkSession.getInstance().setRoleInfoBean(bean);

        // Stores the current time in milliseconds as a string.
        AppInfo.saveRoleInfoTime(context, System.currentTimeMillis() + "");

        // 显示悬浮窗
        showFloatWindow2();
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logDebug("SetInfoAsyncTask---onFail : " + result);
    }

    /**
     * Does nothing unless enabled. An empty position keeps RightMid, and an unknown one is logged
     * and also keeps RightMid.
     */
    private void showFloatWindow2() {
        // When this is off, nothing below runs and no float window appears.
        if (SdkSession.getInstance().isOptionEnabled()) {
            // This is the default. The explicit "center_right" case below picks the same value.
            FloatWindowParams floatWindowParams = FloatWindowParams.RightMid;
            if (!TextUtils.isEmpty(SdkSession.getInstance().getPosition())) {
                switch (SdkSession.getInstance().getPosition()) {
                    case "up_center":
                        //上中
                        floatWindowParams = FloatWindowParams.MidTop;
                        break;
                    case "up_left":
                        //左上
                        floatWindowParams = FloatWindowParams.LeftTop;
                        break;
                    case "up_right":
                        //右上
                        floatWindowParams = FloatWindowParams.RightTop;
                        break;
                    case "center_right":
                        //右中
                        floatWindowParams = FloatWindowParams.RightMid;
                        break;
                    case "center_left":
                        //左中
                        floatWindowParams = FloatWindowParams.LeftMid;
                        break;
                    case "down_left":
                        //左下
                        floatWindowParams = FloatWindowParams.LeftBottom;
                        break;
                    case "down_center":
                        //下中
                        floatWindowParams = FloatWindowParams.MidBottom;
                        break;
                    case "down_right":
                        //右下
                        floatWindowParams = FloatWindowParams.RightBottom;
                        break;
                    default:
                        // An unknown position only logs and keeps RightMid.
                        Logger.logDebug("SetInfoAsyncTask---" + "没有该位置参数：" + SdkSession.getInstance().getPosition());
                }
            }

            // The window is shown on the task's context at the position chosen above.
            FloatWindow.getInstance().showFloatWindow(context, floatWindowParams);
            // The listener is added after the window is shown, on each successful report.
            FloatWindow.getInstance().addOnClickListener(new FloatWindow.OnClickListener() {
                @Override
                public void click() {
                    // Opens the personal home with the same context the task was built with.
                    EASdkPlatform.getInstance().startPersonHome(context);
                }
            });
        }
    }
}
