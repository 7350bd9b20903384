/*
 * Groups the callback interfaces through which the account SDK reports init, login, logout,
 * payment, product query, share and account deletion results. Most of them give each outcome of an
 * operation its own method, so a caller implements one small interface per operation.
 */
package com.tortatix.easdk_base;

import com.tortatix.easdk_base.bean.SkuDetailsBean;

import java.util.List;

/**
 * The callbacks the account SDK hands its results to.
 */
public interface IEASdkAPICallback {

    interface ISdkInitCallback {
        void onInitSuccess();

        void onInitFail();
    }

    interface ISdkLoginCallback {
        void onLoginSuccess(String playerId, String token);

        void onLoginFail();

        void onLoginCancel();
    }

    interface ISdkLogoutCallback {
        void onLogoutSuccess();
    }

    interface ISdkPayCallback {
        void onPaySuccess(String result);

        void onPayFail();

        void onPayCancel();
    }

    interface ISdkGetPurchaseProductCallback {
        void onGetSuccess(List<SkuDetailsBean> skus);

        void onGetFailed();
    }

    interface ISdkWeChatShareCallback {
        void onShareResult(int status);

        void onNotInstallWeChat();
    }

    /**
     * Declares no methods; SocialShareManager only holds a reference of this type while a Facebook
     * share is under way.
     */
    interface ISdkFbShareCallback {
    }

    /**
     * Result of deleting the logged-in player's account.
     */
    interface ISdkDeleteAccountCallback {
        void onSuccess();

        void onFail(int code, String errorInfo);
    }
}
