/*
 * Groups the callbacks through which SDK results reach the game: init, login, logout, pay, a bare
 * completion signal and exit. Pay has four outcomes, two of which carry a reason. Exit has one
 * method for a game-side exit view and one for a channel-side one.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

/**
 * Results the OneSDK API hands back to the game.
 */
public interface IOneSDKAPICallback {

    interface IInitCallback {
        void onInitSucceed();

        void onInitFailed(String msg);
    }

    interface ILoginCallback {
        void onLoginSucceed(String userId, String token);

        void onLoginCancelled();

        void onLoginFailed(String msg);
    }

    interface ILogoutCallback {
        void onLogoutSucceed();

        void onLogoutFailed(String msg);
    }

    interface IPayCallback {
        void onPaySucceed(String msg);

        void onPayFailed(String msg, String reason);

        void onPayCancelled(String msg);

        void onPayUnkown(String msg, String reason);
    }

    interface ICompleteCallback {
        void onComplete();
    }

    interface IExitCallback {
        void onGameHasExitView();

        void onChannelHasExitView();
    }
}
