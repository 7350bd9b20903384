/*
 * Keeps the SDK's chosen server environment and the login and order-creation endpoints built from
 * it, all in static state shared by the whole process. setNetMode stores the mode and rebuilds the
 * host and both endpoint strings through initNetEnv, and the URL getters only return what was last
 * built. The static initializer sets the mode but builds no URLs, so getPayUrl and getLoginUrl
 * return null until setNetMode has been called once.
 */
package com.brimemex.onesdk.onesdkcore.net;

import com.brimemex.onesdk.onesdkcore.IProguard;

public final class DownloadParams implements IProguard {
    private static String HOST;
    /**
     * Defaults to the mainland sample mode, so checkMainLand is true before any mode is set.
     */
    private static NetMode mNetMode = NetMode.MAINLAND_SAMPLE;

    private static String ORDER;
    private static String LOGIN;
    public static String getPayUrl() {
        return ORDER;
    }
    public static String getLoginUrl() {
        return LOGIN;
    }

    public static NetMode getNetMode() {
        return mNetMode;
    }

    /**
     * True for exactly the three MAINLAND_ constants.
     */
    public static boolean checkMainLand() {
        return getNetMode().equals(DownloadParams.NetMode.MAINLAND_SAMPLE)
                || getNetMode().equals(DownloadParams.NetMode.MAINLAND_ONLINE)
                || getNetMode().equals(DownloadParams.NetMode.MAINLAND_SERVERTEST);
    }

    /**
     * The mode is assigned before the URLs are rebuilt; a null argument is stored, then the switch
     * throws NullPointerException and the old URLs stay.
     */
    public static void setNetMode(NetMode mode) {
        DownloadParams.mNetMode = mode;
        initNetEnv();
    }

    /**
     * Each case overwrites all three strings, so nothing from the previous mode survives. Mainland
     * hosts already carry the versioned API prefix and take short paths, while overseas hosts take
     * the full sdkapi path. The overseas sample mode adds a sample path segment and uses
     * create_order, where overseas server-test uses preBilling.
     */
    private static void initNetEnv() {
        switch (mNetMode) {
            case OVERSEAS_KOREAN:
                HOST = "https://partner-b.example/";//韩国
                LOGIN = HOST + "/sdkapi/user/login";
                ORDER = HOST + "/sdkapi/pay/create_order";
                break;
            case OVERSEAS_433:
                HOST = "https://partner-a.example/";//韩国
                LOGIN = HOST + "/sdkapi/user/login";
                ORDER = HOST + "/sdkapi/pay/create_order";
                break;
            case OVERSEAS_ENP:
                HOST = "https://partner-c.example";//韩国
                LOGIN = HOST + "/sdkapi/user/login";
                ORDER = HOST + "/sdkapi/pay/create_order";
                break;
            case OVERSEAS_JAPEN:
                HOST = "https://region-jp.example";//日本
                LOGIN = HOST + "/sdkapi/user/login";
                ORDER = HOST + "/sdkapi/pay/create_order";
                break;
            case OVERSEAS_Taiwan:
                HOST = "https://region-tw.example";//台湾
                LOGIN = HOST + "/sdkapi/user/login";
                ORDER = HOST + "/sdkapi/pay/create_order";
                break;
            case OVERSEAS_NorthAmerica:
                HOST = "https://region-na.example";//北美
                LOGIN = HOST + "/sdkapi/user/login";
                ORDER = HOST + "/sdkapi/pay/create_order";
                break;
            case OVERSEAS_SAMPLE:
                HOST = "http://test-server.example";//海外测试server
                LOGIN = HOST + "/sdkapi/sample/user/login";
                ORDER = HOST + "/sdkapi/sample/pay/create_order";
                break;
            case OVERSEAS_SERVERTEST:
                HOST = "http://test-server.example";//海外测试server
                LOGIN = HOST + "/sdkapi/user/login";
                ORDER = HOST + "/sdkapi/pay/preBilling";
                break;
            case MAINLAND_ONLINE:
                HOST = "https://mainland-api.example/sdkapi/v2";//国内线上环境
                LOGIN = HOST + "/user/login";
                ORDER = HOST + "/bill/preBilling";
                break;
            case MAINLAND_SAMPLE:
                HOST = "http://mainland-api.example/sdkapi/test/v2";//国内测试环境
                LOGIN = HOST + "/user/login";
                ORDER = HOST + "/bill/preBilling";
                break;
            case MAINLAND_SERVERTEST:
                HOST = "http://mainland-test.example/sdkapi/v2";//国内
                LOGIN = HOST + "/user/login";
                ORDER = HOST + "/bill/preBilling";
                break;
        }
    }

    /**
     * initNetEnv has a case for each of these eleven constants; a constant without a case would
     * keep the previous mode's URLs.
     */
    public enum NetMode implements IProguard {
        OVERSEAS_KOREAN,
        OVERSEAS_433,
        OVERSEAS_ENP,
        OVERSEAS_NorthAmerica,
        OVERSEAS_Taiwan,
        OVERSEAS_JAPEN,
        OVERSEAS_SERVERTEST,
        OVERSEAS_SAMPLE,
        MAINLAND_ONLINE,
        MAINLAND_SERVERTEST,
        MAINLAND_SAMPLE
    }
}
