/* Stand-in of an AppsFlyer SDK internal (not the real SDK). */
package com.appsflyer.internal;

public class ApplicationInfoHolderImpl extends ApplicationInfoHolder {
}
