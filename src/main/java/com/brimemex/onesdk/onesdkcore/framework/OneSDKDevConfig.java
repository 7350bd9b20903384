/*
 * An unchanging pair of network mode and locale, made through the Builder. The Builder's
 * constructor requires the mode. The locale is optional and stays null if localeMode is never
 * called. onesdkInit reads both values and stores them globally.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;

/**
 * The server environment (network mode) and locale a channel runs in.
 */
public final class OneSDKDevConfig {
    private final DownloadParams.NetMode netMode;
    private final OneSDKLocalConfig.LocaleMode localeMode;

    private OneSDKDevConfig(Builder builder) {
        netMode = builder.netMode;
        localeMode = builder.localeMode;
    }

    public DownloadParams.NetMode getNetMode() {
        return netMode;
    }

    public OneSDKLocalConfig.LocaleMode getLocaleMode() {
        return localeMode;
    }

    public static final class Builder {
        private final DownloadParams.NetMode netMode;
        private OneSDKLocalConfig.LocaleMode localeMode;

        public Builder(DownloadParams.NetMode netMode) {
            this.netMode = netMode;
        }

        /**
         * Returns the same Builder so calls can be chained; if it is called twice, the last value
         * wins.
         */
        public Builder localeMode(OneSDKLocalConfig.LocaleMode localeMode) {
            this.localeMode = localeMode;
            return this;
        }

        public OneSDKDevConfig build() {
            return new OneSDKDevConfig(this);
        }
    }
}
