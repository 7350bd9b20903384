/*
 * Application subclass that, right after the base class attaches its context, installs MultiDex so
 * classes held in secondary dex files can be loaded.
 */
package com.brimemex.yttljgjb.application;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.tortatix.easdk_base.application.EastAsiaApplication;

public class INTLYttljApplication extends EastAsiaApplication {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }
}
