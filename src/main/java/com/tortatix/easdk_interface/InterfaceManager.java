package com.tortatix.easdk_interface;

import android.app.Activity;

/**
 * Holds the Activity that is in front for the SDK.
 */
public final class InterfaceManager implements Proguard {

    private static final InterfaceManager INSTANCE = new InterfaceManager();
    private Activity currentActivity;

    private InterfaceManager() {
    }

    public static InterfaceManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
