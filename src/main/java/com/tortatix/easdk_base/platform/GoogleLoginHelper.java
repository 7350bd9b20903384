/*
 * Runs Google sign-in for one Activity. The constructor builds a client that asks for the email on
 * top of the default sign-in, and login starts its sign-in Intent under request code 10001. The
 * host forwards results to onActivityResult, which reads the account from the Intent and calls the
 * callback. An ApiException is logged with its status code and reported as onLoginError, and
 * results with other request codes are ignored.
 */
package com.tortatix.easdk_base.platform;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.tortatix.easdk_base.util.Logger;

/**
 * Google sign-in for the login and bind screens. The screen forwards its activity results here.
 */
public class GoogleLoginHelper {

    /** The login screens hand request code 10001 on to their fragment. */
    private static final int REQUEST_CODE_SIGN_IN = 10001;

    public interface Callback {
        void onLoginSuccess(String userId, String userName, String email, String token);

        void onLoginError();
    }

    private final Activity activity;
    private final Callback callback;
    private final GoogleSignInClient client;

    public GoogleLoginHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // No requestIdToken is set on these options, so the account's getIdToken can return null.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, options);
    }

    public void login() {
        activity.startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Signs out of Google, so the next login lets the user choose an account again.
     */
    public void finishLogin() {
        // signOut returns a Task that is not awaited, so the sign-out may still be running when
        // this returns.
        client.signOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes belong to other flows and are left untouched.
        if (requestCode != REQUEST_CODE_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, so a cancel also
            // ends in onLoginError; there is no separate cancel path.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            callback.onLoginSuccess(account.getId(), account.getDisplayName(), account.getEmail(), account.getIdToken());
        } catch (ApiException e) {
            Logger.logError("GoogleLoginHelper---sign in failed, code = " + e.getStatusCode());
            callback.onLoginError();
        }
    }
}
