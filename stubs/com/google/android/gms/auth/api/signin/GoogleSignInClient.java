/* Stand-in of Play services' GoogleSignInClient (not the real library): builds the sign-in
   screen's Intent. No Google account screen exists on this host, so no account comes back unless
   a caller hands in a result. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final String packageName;
    private final GoogleSignInOptions options;

    GoogleSignInClient(String packageName, GoogleSignInOptions options) {
        this.packageName = packageName;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("package", packageName)
                .putExtra("requestEmail", options.requestEmail);
    }

    /** Nothing is kept between sign-ins here, so there is nothing to sign out of. */
    public void signOut() {
    }
}
