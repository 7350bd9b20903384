/*
 * Fetches the SDK configuration and applies it to local storage, ad tracking, the session and the
 * AIHelp chat SDK before reporting to the init callback. When a SdkConfigBean is present,
 * onSuccess does the following: writes server values into AppInfo; decrypts and stores the key;
 * builds an AdEventTracker and installs it in AdStatistics; copies login view, menu and version
 * data into SdkSession; and may start ELvaChatServiceSdk. onInitSuccess is called only at the end
 * of that sequence. A null config, a key decryption error, onMessage or onFailure call onInitFail
 * instead.
 */
package com.tortatix.easdk_lib.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.tortatix.ad_statistics.AdEventTracker;
import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.bean.AIHelpBean;
import com.tortatix.easdk_base.bean.SdkConfigBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.CryptoUtil;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_lib.SdkSession;

/**
 * 获取Sdk配置异步类
 */
public class GetSdkConfigTask extends BaseResultAsyncTask {
    private Context context;
    private IEASdkAPICallback.ISdkInitCallback initCallback;

    public GetSdkConfigTask(Context context, IEASdkAPICallback.ISdkInitCallback initCallback) {
        super(context);
        this.context = context;
        this.initCallback = initCallback;
    }

    protected StandardBaseResult<SdkConfigBean> requestSdkConfig(Object... params) {
        return ApiRequests.fetchSdkConfig(context);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        initCallback.onInitFail();
        Logger.logDebug("GetSdkConfigAsyncTask---onError : ");
    }

    @Override
    protected void onSuccess(StandardBaseResult response) {
        super.onSuccess(response);

        SdkConfigBean config = (SdkConfigBean) response.getResult();
        Logger.logDebug("GetSdkConfigAsyncTask---onSuccess : " + config);
        if (config != null) {

            // Only a true flag causes a write; a false flag makes no call to setCleanPrivacy.
            if(config.isCleanPrivacyFlage()){
                AppInfo.setCleanPrivacy(context, true);
            }

            if(!TextUtils.isEmpty(String.valueOf(config.getTimes()))){
                // The stored offset is getTimes minus System.currentTimeMillis, so local time plus
                // the offset gives the server's time. For example, a server value of 1000500 with
                // a local 1000000 stores 500.
                AppInfo.setServerTimeOffset(context,config.getTimes() - System.currentTimeMillis());
            }

            // Each URL or text field is written only when the server sends a non-empty value; an
            // empty field skips its write.
            if(!TextUtils.isEmpty(config.getAnnouncement_url())){
                AppInfo.setAnnouncementUrl(context,config.getAnnouncement_url());
            }

            if(!TextUtils.isEmpty(config.getPrivacy())){
                AppInfo.setPrivacy(context,config.getPrivacy());
            }

            if(!TextUtils.isEmpty(config.getUrlCustomerService())){
                AppInfo.setCustomerServiceUrl(context,config.getUrlCustomerService());
            }

            if(!TextUtils.isEmpty(config.getUpload_url())){
                AppInfo.setUploadUrl(context, config.getUpload_url());
            }

            // Set unconditionally, true or false, unlike the optional fields above.
            AppInfo.setShowLog(context, config.isAndroid_is_show_log());

            Logger.logDebug("GetSdkConfigAsyncTask---distanceTime = " + (config.getTimes() - System.currentTimeMillis()));

            // 解密服务端下发的 key 并保存
            if(!TextUtils.isEmpty(config.getKey())) {
                // The key arrives encoded. It is decoded to bytes, decrypted with CryptoUtil's
                // default key, and the resulting bytes are stored as a String.
                byte[] encryptedKey = CryptoUtil.decode(config.getKey());
                try {
                    AppInfo.setKey(context, new String(CryptoUtil.decrypt(CryptoUtil.getDefaultKey(), encryptedKey)));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed decryption ends initialization as a failure before the ad tracker,
                    // session data or chat SDK are set up. The AppInfo writes made above are not
                    // undone.
                    initCallback.onInitFail();
                    return;
                }
            }

            AdEventTracker.Builder builder = new AdEventTracker.Builder(context);
            // Firebase is enabled unconditionally. Facebook is enabled only when a facebook_app_id
            // string is found. AppsFlyer is enabled with af_dev_key whatever its value.
            builder.enableFirebase();

            String facebookId = Prefs.getString(context, "facebook_app_id");

            if(!TextUtils.isEmpty(facebookId)) {
                builder.enableFacebook(facebookId);
            }

            String afDevKey = Prefs.getString(context, "af_dev_key");
            builder.enableAppsFlyer(afDevKey);

            AdEventTracker adTracker = builder.build();

            adTracker.setLogTag("EastAsiaSdk");
            // Tracker debug output needs both debug mode and logging enabled.
            adTracker.setDebugEnabled(AppInfo.isDebugMode(context) && AppInfo.isLogEnabled(context));

            AdStatistics.getInstance().setTracker(adTracker);

            if (config.getLoginView() != null) {
                SdkSession.getInstance().setLoginViewBean(config.getLoginView());
            }

            // Menu state and position are copied as received. Login view and version data are
            // copied only when present.
            SdkSession.getInstance().setOptionEnabled(config.isMenu_state_open());
            SdkSession.getInstance().setPosition(config.getMenu_state_coord());

            AIHelpBean aiHelp = config.getAIHelp();
            // The chat SDK starts only when the context is an Activity and app id, secret and
            // domain are all non-empty. Otherwise setSdkInitialized is not called, and
            // initialization still ends in onInitSuccess.
            if (aiHelp != null && context instanceof Activity && !TextUtils.isEmpty(aiHelp.getAiHelpAppId()) &&
                    !TextUtils.isEmpty(aiHelp.getAiHelpAppSecret()) &&
                    !TextUtils.isEmpty(aiHelp.getAiHelpDomain())) {
                SdkSession.getInstance().setSdkInitialized(true);
                SdkSession.getInstance().setShowVip(aiHelp.isShowVip());
                ELvaChatServiceSdk.init((Activity) this.context, aiHelp.getAiHelpAppSecret(), aiHelp.getAiHelpDomain(), aiHelp.getAiHelpAppId());
                if (!TextUtils.isEmpty(aiHelp.getLanguage())) {
                    ELvaChatServiceSdk.setSDKLanguage(aiHelp.getLanguage());
                }
            }

            if (config.getVersion_data() != null) {
                SdkSession.getInstance().setVersionData(config.getVersion_data());
            }

            initCallback.onInitSuccess();
        } else {
            initCallback.onInitFail();
        }

    }

    @Override
    protected void onMessage(StandardBaseResult response) {
        super.onMessage(response);
        initCallback.onInitFail();
        Logger.logDebug("GetSdkConfigAsyncTask---onFail : " + response);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestSdkConfig(params);
    }

}
