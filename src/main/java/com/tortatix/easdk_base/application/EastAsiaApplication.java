package com.tortatix.easdk_base.application;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the SDK: makes the application context known through AppContextHolder.
 */
public class EastAsiaApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContextHolder.setContext(this);
    }
}
