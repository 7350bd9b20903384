/*
 * Contract that a channel SDK implements so the game can forward activity lifecycle events,
 * activity results, key presses and new intents to it, and can call account, payment,
 * role-reporting, channel-lookup and customer-service entry points through one type.
 */
package shell.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

public interface ThirdPartSdk {

    // 初始化渠道SDK
    void initSDK(Activity activity);

    // 用于打开活动
    void onStart(Activity activity);

    // 用于关闭活动
    void onStop(Activity activity);

    // 重新开始活动
    void onRestart(Activity activity);

    // 恢复活动
    void onResume(Activity activity);

    // 暂停活动
    void onPause(Activity activity);

    // 销毁活动
    void onDestroy(Activity activity);

    /**
     * Receives the same request code, result code and intent as onActivityResult, but without the
     * activity, and returns a boolean to the caller.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onAttachedToWindow(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    /**
     * 配置角色信息
     */
    void submitUserInfo(Activity activity, int type, String roleId, String roleName, String serverId,
                        String serverName, int roleLevel, int vipLevel, String unionName, String balance);

    /**
     * 登录接口
     */
    void login(Activity activity);

    void logout(Activity activity);

    /**
     * price and serverId are ints; productId, productName and roleId are strings passed through as
     * given.
     */
    void pay(Activity activity, String productId, String productName, int price, String roleId, int serverId);


    /**
     * Returns the channel identifier as a String, with the activity as its only input.
     */
    String getChannelId(Activity activity);

    /**
     * 进入游戏后的回调
     */
    void enterGameSucess(Activity activity, String roleId, String roleName, String serverId, String serverName, int roleLevel, int vipLevel);

    /**
     * 进入客服中心
     *
     * @param account  账号
     */
    void ShowKF(Activity activity, int roleId, int serverId, String account);

}
