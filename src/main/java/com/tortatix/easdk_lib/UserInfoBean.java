/*
 * Caches the logged-in account's profile in a lazily created singleton and reads the current
 * player directly from SdkSession. While isRefresh is false, each account getter starts a refresh.
 * refresh(Context) runs a GetUserInfoTask whose onSuccess hands the CommonLoginBean to
 * refresh(CommonLoginBean), which copies the fields and sets isRefresh. The getter returns the
 * field right after starting the task, so the field holds fetched data only once onSuccess has
 * run. The current-player getters need SdkSession to hold a player bean.
 */
package com.tortatix.easdk_lib;

import android.content.Context;

import com.tortatix.easdk_base.bean.CommonLoginBean;
import com.tortatix.easdk_base.bean.ThirdBean;
import com.tortatix.easdk_interface.Proguard;
import com.tortatix.easdk_lib.task.GetUserInfoTask;

public class UserInfoBean implements Proguard {

    private static UserInfoBean mUserInfoBean;
    private String avatar;
    private String currentPlayerAvatar;
    private String currentPlayerId;
    private String currentPlayerName;
    private String fbID;
    private String fbUsername;
    private String googleID;
    private String googleUsername;
    /**
     * Stays false until a fetch succeeds; an error leaves it false, so each later account getter
     * starts another task.
     */
    private boolean isRefresh;
    private String loginID;
    private String loginType;
    private String username;

    private UserInfoBean() {
    }

    public static UserInfoBean getInstance() {
        if (mUserInfoBean == null) {
            synchronized (UserInfoBean.class) {
                mUserInfoBean = new UserInfoBean();
            }
        }
        return mUserInfoBean;
    }

    /**
     * Writes through getInstance(), which is the same object as this once the singleton exists.
     * Thirds are matched by type: entries fb then google fill both pairs, while two fb entries
     * leave the last one's values. A null thirds list returns early after the basic fields,
     * keeping any earlier fb and google values.
     */
    private void refresh(CommonLoginBean commonLoginBean) {
        getInstance().isRefresh = true;
        getInstance().avatar = commonLoginBean.getAvatar();
        getInstance().username = commonLoginBean.getUsername();
        getInstance().loginType = commonLoginBean.getLogin_type();
        getInstance().loginID = commonLoginBean.getLogin_id();
        if (commonLoginBean.getThirds() == null){
            return;
        }
        for (ThirdBean third : commonLoginBean.getThirds()) {
            if ("fb".equals(third.getThird_type())){
                getInstance().fbID = third.getThird_id();
                getInstance().fbUsername = third.getThird_username();
            }
            if ("google".equals(third.getThird_type())){
                getInstance().googleID = third.getThird_id();
                getInstance().googleUsername = third.getThird_username();
            }
        }
    }

    /**
     * The same holds for every account getter: the value returned may still be the previous one,
     * or null on first use, if the task has not finished.
     */
    public String getAvatar(Context context) {
        if (!isRefresh) {
            refresh(context);
        }
        return avatar;
    }

    /**
     * Reads the live player bean on each call and keeps the value only for toString; a null player
     * bean throws NullPointerException.
     */
    public String getCurrentPlayerAvatar() {
        currentPlayerAvatar = SdkSession.getInstance().getPlayerBean().getAvatar();
        return currentPlayerAvatar;
    }

    public String getCurrentPlayerId() {
        currentPlayerId = SdkSession.getInstance().getPlayerBean().getPlayer_id();
        return currentPlayerId;
    }

    public String getCurrentPlayerName() {
        currentPlayerName = SdkSession.getInstance().getPlayerBean().getUsername();
        return currentPlayerName;
    }

    public String getFbID(Context context) {
        if (!isRefresh) {
            refresh(context);
        }
        return fbID;
    }

    public String getFbUsername(Context context) {
        if (!isRefresh) {
            refresh(context);
        }
        return fbUsername;
    }

    public String getGoogleID(Context context) {
        if (!isRefresh) {
            refresh(context);
        }
        return googleID;
    }

    public String getGoogleUsername(Context context) {
        if (!isRefresh) {
            refresh(context);
        }
        return googleUsername;
    }

    public String getLoginID(Context context) {
        if (!isRefresh) {
            refresh(context);
        }
        return loginID;
    }

    public String getLoginType(Context context) {
        if (!isRefresh) {
            refresh(context);
        }
        return loginType;
    }

    public String getUsername(Context context) {
        if (!isRefresh) {
            refresh(context);
        }
        return username;
    }

    /**
     * The third task argument is passed as false; onError leaves all fields and isRefresh
     * unchanged.
     */
    public void refresh(Context context) {
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(context, new GetUserInfoTask.UserInfoCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(CommonLoginBean commonLoginBean) {
                UserInfoBean.this.refresh(commonLoginBean);
            }
        }, false);
        getUserInfoTask.execute();
    }

    /**
     * The player fields show whatever the last current-player getter stored, not the live session
     * values.
     */
    @Override
    public String toString() {
        return "UserInfoBean{" +
                "loginType='" + loginType + '\'' +
                ", loginID='" + loginID + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", fbID='" + fbID + '\'' +
                ", fbUsername='" + fbUsername + '\'' +
                ", googleID='" + googleID + '\'' +
                ", googleUsername='" + googleUsername + '\'' +
                ", currentPlayerId='" + currentPlayerId + '\'' +
                ", currentPlayerName='" + currentPlayerName + '\'' +
                ", currentPlayerAvatar='" + currentPlayerAvatar + '\'' +
                '}';
    }
}
