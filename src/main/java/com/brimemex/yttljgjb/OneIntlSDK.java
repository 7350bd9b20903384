/*
 * Adapts the game shell's ThirdPartSdk calls to the OneSDK API and records analytics events
 * through EASdkPlatform. initSDK has to run before login, pay and the other calls, because it sets
 * GameContext channel values and registers the init, login and logout callbacks that drive the
 * game afterwards. A successful login becomes a URL-encoded JSON account string that is handed to
 * native code on the GL thread. A successful logout triggers Java2C.accountChange on the same
 * thread. The instance keeps userid from login, and roleid, serverid and lev from enterGameSucess,
 * so that logout can report them in its roleLogoutSDK event.
 */
package com.brimemex.yttljgjb;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.tortatix.easdk_lib.EASdkPlatform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.Java2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.thirdpart.ThirdPartSdk;

public class OneIntlSDK implements ThirdPartSdk {

    /**
     * Passed as the app id and key to onesdkInit. Being public static, they must hold their final
     * values before initSDK runs.
     */
    public static int COMMON_APPID = 0;
    public static String COMMON_APPKEY = "YOUR_APP_KEY";

    /**
     * Tag for the android.util.Log error written when URL-encoding the login string fails.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Player state for analytics: userid is written by onLoginSucceed and the other three by
     * enterGameSucess, and all four are read by logout. Each keeps its initial value until its
     * writer has run.
     */
    private String userid = "";
    private String roleid = "";
    private String serverid = "";
    private String lev = "";

    @Override
    public void initSDK(Activity activity) {
        // CHANNEL_BI_KEY must be set before any login succeeds, because onLoginSucceed copies it
        // into the biChannel and pfSub fields of the account JSON.
        GameContext.CHANNEL_BI_KEY = "lahuGuoji";
        GameContext.SPEECH_TRANSLATE = false;
        OneSDKManagerAPI.INSTANCE.initOneSDKAPI(activity);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSetDebug(true);
        // onesdkInit receives three callbacks in order: the init result, which only sets
        // GameContext flags; login handling; and logout handling. Cancelled or failed logins and
        // failed logouts do nothing.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkInit(COMMON_APPID, COMMON_APPKEY, new IOneSDKAPICallback.IInitCallback() {
            @Override
            public void onInitSucceed() {
                GameContext.SDK_INIT_SUCCESS = true;
            }

            @Override
            public void onInitFailed(String msg) {
                GameContext.SDK_INIT_FAIL = true;
            }
        }, new IOneSDKAPICallback.ILoginCallback() {
            @Override
            public void onLoginSucceed(String userId, String token) {
                // GAME_LOGIN and USER_LOGIN are set opposite to each other here and swapped back
                // in onLogoutSucceed.
                GameContext.GAME_LOGIN = false;
                GameContext.USER_LOGIN = true;
                String macAddress = AppUtil.getMacAddress(GameContext.CONTEXT);
                JSONObject loginJson = new JSONObject();
                // If a put throws, the exception is only printed, and the JSON built up to that
                // point is still sent.
                try {
                    loginJson.put("pf", "oneGuoji");
                    loginJson.put("os", 2);
                    loginJson.put("mac", macAddress);
                    loginJson.put("deviceToken", "");
                    loginJson.put("model", android.os.Build.MODEL);
                    loginJson.put("biChannel", GameContext.CHANNEL_BI_KEY);
                    loginJson.put("pfSub", GameContext.CHANNEL_BI_KEY);
                    loginJson.put("userId", userId);
                    loginJson.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Kept for the userid field of later role and logout events.
                userid = userId;
                final String loginInfos = loginJson.toString();
                // Encoding runs on GameContext.HANDLER, and only the encoded string is queued to
                // the GL thread for Java2C. URLEncoder turns characters such as { " : into %7B %22
                // %3A.
                GameContext.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String accountStr = URLEncoder.encode(loginInfos, "UTF-8");
                            GameManager.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Java2C.setAccountString(accountStr);
                                }
                            });
                        } catch (UnsupportedEncodingException e) {
                            // On an encoding failure only the message is logged, and
                            // Java2C.setAccountString is not called for this login.
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onLoginCancelled() {
            }

            @Override
            public void onLoginFailed(String msg) {
            }
        }, new IOneSDKAPICallback.ILogoutCallback() {
            @Override
            public void onLogoutSucceed() {
                GameContext.GAME_LOGIN = true;
                GameContext.USER_LOGIN = false;
                // The native account change is queued on the GL thread after the login flags have
                // been flipped back.
                GameManager.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Java2C.accountChange();
                    }
                });
            }

            @Override
            public void onLogoutFailed(String msg) {

            }
        });
    }

    @Override
    public void login(Activity activity) {
        // GetServer is recorded with no parameters before the login request. The outcome comes
        // back through the ILoginCallback passed to onesdkInit.
        EASdkPlatform.getInstance().recordEvent("GetServer", new HashMap<String, Object>());
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkLogin();
    }

    @Override
    public void logout(Activity activity) {
        final String logoutEvent = "roleLogoutSDK";
        HashMap<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put("userid", userid);
        eventParams.put("roleid", roleid);
        eventParams.put("serverid", serverid);
        eventParams.put("lev", lev);
        // The event is recorded before onesdkLogout is requested, so it carries the cached ids
        // even if the logout later fails.
        EASdkPlatform.getInstance().recordEvent(logoutEvent, eventParams);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkLogout();
    }

    @Override
    public void submitUserInfo(Activity activity, int type, String roleId,
                               String roleName, String serverId, String serverName, int roleLevel,
                               int vipLevel, String unionName, String balance) {
        // sdkUserInfo is built for every type but is handed to OneSDK only when type is 2.
        OneSDKUserInfo sdkUserInfo = new OneSDKUserInfo();
        // The server id must be numeric.
        sdkUserInfo.setRoleId(roleId);
        sdkUserInfo.setRoleName(roleName);
        // A serverId that is not a number makes parseInt throw NumberFormatException here, before
        // any event is recorded.
        sdkUserInfo.setZoneId(Integer.parseInt(serverId));
        sdkUserInfo.setZoneName(serverName);
        sdkUserInfo.setLv(Integer.toString(roleLevel));
        sdkUserInfo.setVip(Integer.toString(vipLevel));

        final String roleUpdateEvent = "roleUpdateSDK";
        final String roleLoginEvent = "roleLoginSDK";
        final String createRoleEvent = "Create_role";
        // roleId, serverId and roleLevel become roleid, serverid and lev, with the level turned
        // into a string.
        HashMap<String, Object> eventParams = new HashMap<String, Object>();
        // userid comes from the last successful login, not from the arguments.
        eventParams.put("userid", userid);
        eventParams.put("roleid", roleId);
        eventParams.put("serverid", serverId);
        eventParams.put("lev", Integer.toString(roleLevel));
        // type picks the event: 1 creates a role, 2 enters a server and also submits to OneSDK,
        // and 3 updates the role; any other value records nothing.
        switch (type) {
            case 1:
                EASdkPlatform.getInstance().recordEvent(createRoleEvent, eventParams);
                break;
            case 2:
                EASdkPlatform.getInstance().recordEvent(roleLoginEvent, eventParams);
                OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitEnterServerUserinfo(sdkUserInfo, new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {

                    }
                });
                break;
            case 3:
                EASdkPlatform.getInstance().recordEvent(roleUpdateEvent, eventParams);
                // Only the listed levels map to a named event; any other level leaves eventName as
                // "0", which is not recorded.
                String eventName = "0";
                // For example, roleLevel 16 with type 3 records roleUpdateSDK and then Level16,
                // while roleLevel 20 records only roleUpdateSDK.
                switch (roleLevel) {
                    case 8:
                        eventName = "Level08";
                        break;
                    case 16:
                        eventName = "Level16";
                        break;
                    case 28:
                        eventName = "Level28";
                        break;
                    case 40:
                        eventName = "Level40";
                        break;
                    case 50:
                        eventName = "Level50";
                        break;
                    case 30:
                        eventName = "Level30";
                        break;
                    case 31:
                        eventName = "Level31";
                        break;
                }
                if (!"0".equals(eventName)) {
                    EASdkPlatform.getInstance().recordEvent(eventName, new HashMap<String, Object>());
                }
            default:
                break;
        }
    }

    /**
     * Empty body, so this call has no effect with this SDK.
     */
    @Override
    public void ShowKF(Activity activity, int roleidInt, int serverid, final String pSubEvent) {
    }

    @Override
    public void enterGameSucess(final Activity activity, String roleId, String roleName, String serverId, String serverName, final int roleLevel, final int vipLevel) {
        // Cached for the roleLogoutSDK event in logout; roleLevel becomes a string, so 25 becomes
        // "25".
        roleid = roleId;
        serverid = serverId;
        lev = Integer.toString(roleLevel);
    }

    @Override
    public void pay(Activity activity, String productId, String productName, int price, String roleId, int serverId) {
        OneSDKOrderParams orderParams = new OneSDKOrderParams();
        // The order number joins roleId and the current time in milliseconds, so roleId 1001 at
        // 123456 ms gives 1001_123456. Two orders for one role in the same millisecond get the
        // same number.
        orderParams.setOrderNum(roleId + "_" + System.currentTimeMillis());
        orderParams.setPrice(price);
        orderParams.setProductId(productId);
        orderParams.setServerId(serverId);
        orderParams.setRoleId(roleId);
        orderParams.setProductName(productName);
        orderParams.setProductDesc(productName);

        // gameExt holds its JSON as a string, so it is escaped inside ext, e.g.
        // {"gameExt":"{\"serverId\":5}"}.
        JSONObject extJson = new JSONObject();
        JSONObject gameExtJson = new JSONObject();
        try {
            extJson.put("sdkExt", "google");
            // Inside gameExt, orderSn carries the productId and humanId carries the role id, while
            // serverId stays a number.
            gameExtJson.put("orderSn", productId);
            gameExtJson.put("humanId", roleId);
            gameExtJson.put("serverId", serverId);
            gameExtJson.put("platform", "android");
            extJson.put("gameExt", gameExtJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderParams.setExt(extJson.toString());
        // All four pay outcome callbacks have empty bodies, so the result is not acted on in this
        // class.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkPay(orderParams, new IOneSDKAPICallback.IPayCallback() {
            @Override
            public void onPaySucceed(String msg) {

            }

            @Override
            public void onPayFailed(String msg, String reason) {

            }

            @Override
            public void onPayCancelled(String msg) {

            }

            @Override
            public void onPayUnkown(String msg, String reason) {

            }
        });
    }

    /**
     * The hooks from onRestart to onStop have empty bodies, so MainActivity's forwarding of them
     * has no effect for this SDK.
     */
    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }



    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Only the back key is handed to OneSDK, and its return value tells MainActivity whether
        // the key was consumed. Any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onKeyDown(keyCode, event, new IOneSDKAPICallback.IExitCallback() {
                @Override
                public void onGameHasExitView() {
                    // OneSDK is released first, and the EXIT_GAME dialog is shown only from the
                    // release completion callback.
                    OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRelease(new IOneSDKAPICallback.ICompleteCallback() {
                        @Override
                        public void onComplete() {
                            DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.EXIT_GAME, DialogTipsManager.DialogEnum.EXIT_GAME.getMessage());
                        }
                    });
                }

                @Override
                public void onChannelHasExitView() {
                    // In this case the activity held in GameContext.CONTEXT is finished directly,
                    // without the game's exit dialog.
                    GameContext.CONTEXT.finish();
                }
            });
        }

        return false;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onDestroy(final Activity activity) {
        // OneSDK is destroyed before EASdkPlatform, with a no-op completion callback.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDestroy(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        EASdkPlatform.getInstance().onDestroy(activity);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false every time, so MainActivity never passes activity results to its
        // superclass while this SDK is in use.
        return false;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to OneSDK, whatever handleActivityResult returned.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onActivityResult(requestCode, resultCode, data, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public String getChannelId(Activity activity) {
        // No channel id is provided, so callers get null.
        return null;
    }

    @Override
    public void onAttachedToWindow(Activity activity) {

    }
}
