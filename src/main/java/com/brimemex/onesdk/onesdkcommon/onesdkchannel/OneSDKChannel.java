/*
 * Connects the OneSDK channel framework to the EASdkPlatform library for an overseas build.
 * Settings read through OneSDKChannelConfigReader pick the locale in initOneSDKDevEnv and the
 * payment kind in onInitImpl, and that kind is kept in mPayKind for later payments. Login runs in
 * two stages: first the library login, then loginOneSDK with the returned player id and token,
 * each reporting to the same IChannelLogin. Payment needs init to have run and the order's ext
 * JSON to carry an sdkExt entry, which picks the library's payment type before sdkPay is called.
 * Role creation and server entry are also reported to the library, and permission results,
 * activity results and destroy are forwarded to it after the base class handles them.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.Intent;

import com.brimemex.framework.utils.Log;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonLoginParams;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonOrderParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogout;
import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.IOneSDKChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevConfig;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.util.ToastUtil;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneSDK渠道实现
 */

public final class OneSDKChannel extends OneSDKChannelBase {
    private static final String CHANNEL_NAME = "intl";
    private static final int CHANNEL_ID = 4;
    private static final String CHANNEL_VERSION = "4.2.1_intl_5.5.3";
    /**
     * Set only by onInitImpl from the package_type setting. It stays null until then, which makes
     * onPayImpl report a failure instead of paying.
     */
    private PayKind mPayKind;
    /**
     * Holds the language setting once initOneSDKDevEnv runs; -1 means it has not been read yet.
     */
    private int language = -1;

    @Override
    public ConfigReader getConfigReader() {
        return new OneSDKChannelConfigReader(getActivity());
    }

    @Override
    public OneSDKDevConfig initOneSDKDevEnv() {
        // The value comes from OneSDKChannelConfigReader, which stores the JSON integer as a
        // string Param. Any value outside 0 to 3 makes the switch below throw and stops setup.
        language = getInitConfig().get(OneSDKChannelConfigReader.LANGUAGE).getIntValue();
        Log.getLog(this).d("initOneSDKDevEnv : language : " + language);

        OneSDKLocalConfig.LocaleMode localeMode;

        switch (language) {
            case 0:
                localeMode = OneSDKLocalConfig.LocaleMode.MAINLAND;
                break;
            case 1:
                localeMode = OneSDKLocalConfig.LocaleMode.TRADITIONAL_CHINESE;
                break;
            case 2:
                localeMode = OneSDKLocalConfig.LocaleMode.US;
                break;
            case 3:
                localeMode = OneSDKLocalConfig.LocaleMode.KOREA;
                break;
            default:
                throw new IllegalArgumentException("language 配置错误");
        }

        // The network mode is fixed whatever the language; only the locale varies. For example,
        // language 2 gives the US locale with the same NorthAmerica network mode.
        return new OneSDKDevConfig.Builder(DownloadParams.NetMode.OVERSEAS_NorthAmerica)
                .localeMode(localeMode)
                .build();
    }

    @Override
    public void onInitImpl(final IChannelInit iChannelInit) {
        // Read from the same init config as language. Values other than 0 or 1 throw before the
        // library is initialised, so mPayKind never holds an unknown kind.
        int packageType = getInitConfig().get(OneSDKChannelConfigReader.PACKAGE_TYPE).getIntValue();
        // 0: Google Play package, 1: third-party payment package
        switch (packageType) {
            case 0:
                mPayKind = PayKind.Google;
                break;
            case 1:
                mPayKind = PayKind.Third_INTL;
                break;
            default:
                throw new IllegalArgumentException("包类型参数配置错误！！！");
        }

        // The init result reaches iChannelInit only from this library callback, so the channel
        // counts as initialised only once the library reports it.
        EASdkPlatform.getInstance().initEASdk(getActivity(), mPayKind, new IEASdkAPICallback.ISdkInitCallback() {
            @Override
            public void onInitSuccess() {
                iChannelInit.onChannelInitSucceed();
            }

            @Override
            public void onInitFail() {
                iChannelInit.onChannelInitFail("onInitFail");
            }
        });
    }

    @Override
    public void onLoginImpl(final IChannelLogin iChannelLogin) {
        // The second callback is the library's logout notice, registered here at login. When it
        // fires, the base class is told through onesdkChannelLogoutSuccess.
        EASdkPlatform.getInstance().sdkLogin(getActivity(), new IEASdkAPICallback.ISdkLoginCallback() {
            @Override
            public void onLoginSuccess(String playerId, String token) {
                // The library login is reported as a common-channel success first. The OneSDK
                // login that follows reports its own result on the same iChannelLogin, so a caller
                // can see a channel success followed by a OneSDK failure.
                iChannelLogin.onCommonChannelLoginSucceed();
                onIWLoginSucceed(playerId, token, iChannelLogin);
            }

            @Override
            public void onLoginFail() {
                iChannelLogin.onCommonChannelLoginFail(-1, "onLoginFail");
            }

            @Override
            public void onLoginCancel() {
                iChannelLogin.onCommonChannelLoginCancelled();
            }
        }, new IEASdkAPICallback.ISdkLogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                onesdkChannelLogoutSuccess();
            }
        });
    }

    private void onIWLoginSucceed(String playerId, String token, final IChannelLogin iChannelLogin) {
        // The token is masked in the log: it prints *** when present and null when absent, while
        // the player id is logged as is.
        Log.getLog(this).d("login params: playerId" + playerId + "\n token:" + (token == null ? null : "***"));
        CommonLoginParams loginParams = new CommonLoginParams();
        loginParams.setChannelUid(playerId);
        loginParams.setChannelToken(token);
        // Exchanges the library's player id and token for a OneSDK login. The result goes to
        // onOneSDKLoginSucceed or onOneSDKLoginFail.
        loginOneSDK(getActivity(), loginParams, new IOneSDKChannelLogin() {
            @Override
            public void onOneSDKChannelLoginSucceed(String extraMsg) {
                Log.getLog(OneSDKChannel.this).d("login iwplay succeed, msg = " + extraMsg);
                iChannelLogin.onOneSDKLoginSucceed();
            }

            @Override
            public void onOneSDKChannelLoginFailed(int errorCode, String extraMsg) {
                Log.getLog(OneSDKChannel.this).e("login iwplay failed: errorCode = " + errorCode + "msg = " + extraMsg);
                iChannelLogin.onOneSDKLoginFail(errorCode, extraMsg);
            }
        });
    }

    @Override
    public BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams) {
        // Copies six order fields into the channel's order params. Role id is not among them,
        // though onPayImpl later passes it to the library.
        return new CommonOrderParams(
                oneSDKOrderParams.getOrderNum(),
                oneSDKOrderParams.getPrice(),
                oneSDKOrderParams.getServerId(),
                oneSDKOrderParams.getProductName(),
                oneSDKOrderParams.getProductId(),
                oneSDKOrderParams.getExt());
    }

    @Override
    public void onPayImpl(OneSDKOrderParams oneSDKOrderParams, String payExtra, IChannelPay iChannelPay) {
        // The order id comes from the base class rather than from getOrderNum(), and it is the id
        // handed to the library.
        String orderId = getOneSDKOrderId();
        Log.getLog(this).d("pay params: orderId = " + orderId + "     productId = " + oneSDKOrderParams.getProductId());
        Log.getLog(this).d("下单相关参数 ：" + "\r\n" +
                "productId : " + oneSDKOrderParams.getProductId() + "\r\n" +
                "productName : " + oneSDKOrderParams.getProductName() + "\r\n" +
                "price : " + oneSDKOrderParams.getPrice() + "\r\n" +
                "orderNum : " + oneSDKOrderParams.getOrderNum() + "\r\n" +
                "serverId : " + oneSDKOrderParams.getServerId() + "\r\n" +
                "roleId : " + oneSDKOrderParams.getRoleId());

        // ext must be a JSON object with a string sdkExt entry, e.g. {"sdkExt":"PayPal"}. Invalid
        // JSON or a missing key throws JSONException, which is caught and leaves payTypeExt null.
        String ext = oneSDKOrderParams.getExt();
        String payTypeExt = null;
        try {
            if (ext != null) {
                JSONObject jsonObject = new JSONObject(ext);
                payTypeExt = jsonObject.getString("sdkExt");
            }
        } catch (JSONException e) {
            // The stack trace is only printed. The null payTypeExt then sends control to the
            // failure branch below.
            e.printStackTrace();
        }

        // If any of these is null, nothing is sent to EASdk and iChannelPay hears a failure.
        if (mPayKind == null || ext == null || payTypeExt == null) {
            Log.getLog(this).e("error : PayKind == null || ext == null || payTypeExt == null");
            // Failure is reported with code -1 and the same payError text used by the library's
            // own pay failure callback.
            iChannelPay.onCommonChannelPayFail(-1, "payError");
        } else {
            // A Google package selects no third-party type, so pay receives null for it.
            PayKind.Third_Intl payType = null;
            switch (mPayKind) {
                case Google:
                    break;
                case Third_INTL:
                    // Matching ignores case: PayPal, PAYPAL and paypal all select PayPal.
                    switch (payTypeExt.toLowerCase()) {
                        case "wechat":
                            payType = PayKind.Third_Intl.WeChat;
                            break;
                        case "alipay":
                            payType = PayKind.Third_Intl.AliPay;
                            break;
                        case "paypal":
                            payType = PayKind.Third_Intl.PayPal;
                            break;
                        default:
                            Log.getLog(this).e("payType error.");
                            ToastUtil.makeToast(getActivity(), "Please Check the Paytype in ext.");
                            break;
                    }
                    break;
                default:
                    // Not reachable with a value set by onInitImpl, which only assigns Google or
                    // Third_INTL.
                    throw new IllegalArgumentException("包类型参数配置错误！！！");
            }
            pay(oneSDKOrderParams, payType, orderId, iChannelPay);
        }
    }

    private void pay(OneSDKOrderParams oneSDKOrderParams, PayKind.Third_Intl payType, String orderId, final IChannelPay iChannelPay) {
        // Price is divided by 100.0 before it is sent, so 600 becomes 6.0. The server id is sent
        // as text, and the ninth argument is an empty string.
        EASdkPlatform.getInstance().sdkPay(getActivity(),
                payType,
                oneSDKOrderParams.getProductId(),
                oneSDKOrderParams.getProductName(),
                oneSDKOrderParams.getPrice() / 100.0,
                orderId,
                String.valueOf(oneSDKOrderParams.getServerId()),
                oneSDKOrderParams.getRoleId(),
                "",
                new IEASdkAPICallback.ISdkPayCallback() {
                    @Override
                    public void onPaySuccess(String result) {
                        Log.getLog(OneSDKChannel.this).d("paySuccess");
                        iChannelPay.onCommonChannelPaySucceed();
                    }

                    @Override
                    public void onPayFail() {
                        Log.getLog(OneSDKChannel.this).d("payError");
                        iChannelPay.onCommonChannelPayFail(-1, "payError");
                    }

                    @Override
                    public void onPayCancel() {
                        Log.getLog(OneSDKChannel.this).d("payCancel");
                        iChannelPay.onCommonChannelPayCancelled();
                    }
                });
    }

    @Override
    public void onLogoutImpl(IChannelLogout iChannelLogout) {
        Log.getLog(this).d("onLogoutImpl");
        // iChannelLogout is not called here. The only logout report in this class is the callback
        // registered in onLoginImpl.
        EASdkPlatform.getInstance().sdkLogout(getActivity());
    }

    @Override
    public boolean commonIsSupportFunction(String functionName, String functionArg) {
        // Reports no extra functions, so the empty commonCallFunction has nothing to handle.
        return false;
    }

    @Override
    public void commonCallFunction(String functionName, String functionArg, Class[] argsClasses, OneSDKParam oneSDKParam, IOneSDKListener... callbacks) {

    }

    @Override
    public boolean closeCrashHandler() {
        return true;
    }

    @Override
    protected void submitCreateRoleUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // Creating a role and entering a server both report zone and role to the library, with the
        // numeric ids turned into strings. Level-up and exit-server below only go to the base
        // class.
        EASdkPlatform.getInstance().submitGameInfo(
                getActivity(),
                String.valueOf(oneSDKUserInfo.getZoneId()),
                oneSDKUserInfo.getZoneName(),
                String.valueOf(oneSDKUserInfo.getRoleId()),
                oneSDKUserInfo.getRoleName(),
                oneSDKUserInfo.getLv(),
                oneSDKUserInfo.getVip());
        // The library is told before the base class, and the details are logged last.
        super.submitCreateRoleUserinfo(oneSDKUserInfo, iCompleteCallback);
        printUserInfo(oneSDKUserInfo);
    }

    @Override
    protected void submitEnterServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        EASdkPlatform.getInstance().submitGameInfo(
                getActivity(),
                String.valueOf(oneSDKUserInfo.getZoneId()),
                oneSDKUserInfo.getZoneName(),
                String.valueOf(oneSDKUserInfo.getRoleId()),
                oneSDKUserInfo.getRoleName(),
                oneSDKUserInfo.getLv(),
                oneSDKUserInfo.getVip());
        super.submitEnterServerUserinfo(oneSDKUserInfo, iCompleteCallback);
        printUserInfo(oneSDKUserInfo);
    }

    @Override
    protected void submitLevelUpUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        super.submitLevelUpUserinfo(oneSDKUserInfo, iCompleteCallback);
        printUserInfo(oneSDKUserInfo);
    }

    @Override
    protected void submitExitServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        super.submitExitServerUserinfo(oneSDKUserInfo, iCompleteCallback);
        printUserInfo(oneSDKUserInfo);
    }

    private void printUserInfo(OneSDKUserInfo oneSDKUserInfo) {
        // Builds a multi-line log of every role field; it is used for logging only.
        StringBuffer roleInfo = new StringBuffer();
        roleInfo
                .append("roleId:").append(oneSDKUserInfo.getRoleId()).append("\n")
                .append("roleName:").append(oneSDKUserInfo.getRoleName()).append("\n")
                .append("roleCreateTime:").append(oneSDKUserInfo.getRoleCreateTime()).append("\n")
                .append("lv:").append(oneSDKUserInfo.getLv()).append("\n")
                .append("vip:").append(oneSDKUserInfo.getVip()).append("\n")
                .append("balance:").append(oneSDKUserInfo.getBalance()).append("\n")
                .append("partyName(帮会):").append(oneSDKUserInfo.getPartyName()).append("\n")
                .append("zoneid(区服id):").append(oneSDKUserInfo.getZoneId()).append("\n")
                .append("zoneName(区服name):").append(oneSDKUserInfo.getZoneName());
        Log.getLog(this).d(roleInfo.toString());
    }

    //======生命周期======
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // The base class handles the result first, then the library gets the same request code,
        // permissions and grants.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, iCompleteCallBack);
        EASdkPlatform.getInstance().onRequestPermissionResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onActivityResult(requestCode, resultCode, data, iCompleteCallBack);
        EASdkPlatform.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onDestroy(iCompleteCallBack);
        // The library is torn down after the base class's own destroy.
        EASdkPlatform.getInstance().onDestroy(getActivity());
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }
}
