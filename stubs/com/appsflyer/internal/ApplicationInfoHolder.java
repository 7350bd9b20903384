/* Stand-in of an AppsFlyer SDK internal (not the real SDK): holds the application. */
package com.appsflyer.internal;

import android.app.Application;

public class ApplicationInfoHolder {
    public Application application;
}
