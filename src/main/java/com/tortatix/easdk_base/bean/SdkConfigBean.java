/*
 * Carries the configuration the account server sends, as Gson parses it, with nested beans for the
 * login view, AIHelp and forced update settings. It has no setters, so it stays as parsed. AppInfo
 * offers matching setters for keeping several of these values between runs.
 */
package com.tortatix.easdk_base.bean;

/**
 * SDK configuration sent by the account server. Gson field names are the JSON keys.
 */
public class SdkConfigBean {
    /**
     * Gson matches the field name to the JSON key exactly, so renaming this field, spelling
     * included, would stop the flag from being read.
     */
    private boolean cleanPrivacyFlage;
    private long times;
    private String announcement_url;
    private String privacy;
    private String urlCustomerService;
    private String upload_url;
    private boolean android_is_show_log;
    private String key;
    private LoginViewBean loginView;
    private boolean menu_state_open;
    private String menu_state_coord;
    /**
     * Capitalized to match the JSON key AIHelp; it stays null when that key is absent.
     */
    private AIHelpBean AIHelp;
    private VersionDataBean version_data;

    public boolean isCleanPrivacyFlage() {
        return cleanPrivacyFlage;
    }

    public long getTimes() {
        return times;
    }

    public String getAnnouncement_url() {
        return announcement_url;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getUrlCustomerService() {
        return urlCustomerService;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public boolean isAndroid_is_show_log() {
        return android_is_show_log;
    }

    public String getKey() {
        return key;
    }

    public LoginViewBean getLoginView() {
        return loginView;
    }

    public boolean isMenu_state_open() {
        return menu_state_open;
    }

    public String getMenu_state_coord() {
        return menu_state_coord;
    }

    public AIHelpBean getAIHelp() {
        return AIHelp;
    }

    public VersionDataBean getVersion_data() {
        return version_data;
    }
}
