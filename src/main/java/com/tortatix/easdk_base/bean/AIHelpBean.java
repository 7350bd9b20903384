package com.tortatix.easdk_base.bean;

/**
 * Customer service (AIHelp) settings of the SDK configuration. Gson field names are the JSON keys.
 */
public class AIHelpBean {
    private String aiHelpAppId;
    private String aiHelpAppSecret;
    private String aiHelpDomain;
    private String language;
    private boolean showVip;

    public String getAiHelpAppId() {
        return aiHelpAppId;
    }

    public String getAiHelpAppSecret() {
        return aiHelpAppSecret;
    }

    public String getAiHelpDomain() {
        return aiHelpDomain;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isShowVip() {
        return showVip;
    }
}
