package com.tortatix.easdk_interface;

import android.app.Activity;

/**
 * Entry of the interface layer. Holds the Activity that last opened an SDK page.
 */
public final class EASdkAPI implements Proguard {

    private static final EASdkAPI INSTANCE = new EASdkAPI();

    private EASdkAPI() {
    }

    public static EASdkAPI getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        InterfaceManager.getInstance().setCurrentActivity(activity);
    }
}
