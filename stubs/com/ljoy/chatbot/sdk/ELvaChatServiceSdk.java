/* A stand-in of the AIHelp customer service SDK (not the real library, which no registry serves):
   it keeps the settings it is given; the service's own screens are not rebuilt. */
package com.ljoy.chatbot.sdk;

import android.app.Activity;

public class ELvaChatServiceSdk {
    private static String appSecret, domain, appId, language;

    public static void init(Activity activity, String appSecret, String domain, String appId) {
        ELvaChatServiceSdk.appSecret = appSecret;
        ELvaChatServiceSdk.domain = domain;
        ELvaChatServiceSdk.appId = appId;
    }

    public static void setSDKLanguage(String language) {
        ELvaChatServiceSdk.language = language;
    }

    /** The service screen last asked for, with its arguments; the screens themselves are not rebuilt. */
    public static String lastShown;

    public static void showFAQs() {
        lastShown = "faqs";
    }

    public static void showElva(String userName, String playerId, String serverId, String flag) {
        lastShown = "elva " + userName + " " + playerId + " " + serverId + " " + flag;
    }

    public static void showConversation(String playerId, String serverId) {
        lastShown = "conversation " + playerId + " " + serverId;
    }
}
