/*
 * Drives Facebook login for one Activity. The constructor registers a callback with LoginManager
 * through a new CallbackManager, login starts the read-permission flow, and the host must pass its
 * activity results to onActivityResult so the CallbackManager can route them to that callback. On
 * success it reports the token's user id and token together with the current profile's name and
 * picture URL, and the email slot is always empty. finishLogin logs out so the next login starts
 * afresh.
 */
package com.tortatix.easdk_base.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tortatix.easdk_base.util.Logger;

import java.util.Arrays;

/**
 * Facebook login for the login and bind screens. The screen forwards its activity results here.
 */
public class FacebookLoginHelper {

    public interface Callback {
        void onLoginSuccess(String userId, String userName, String email, String thirdUrl, String token);

        void onLoginCancel();

        void onLoginError();
    }

    private final Activity activity;
    private final CallbackManager callbackManager;

    public FacebookLoginHelper(Activity activity, final Callback callback) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                // The current profile can still be null right after login, so a null profile gives
                // an empty name and picture URL instead of an error.
                Profile profile = Profile.getCurrentProfile();
                String name = profile == null ? "" : profile.getName();
                // Asks for the profile picture at 200 by 200 pixels.
                Uri picture = profile == null ? null : profile.getProfilePictureUri(200, 200);
                callback.onLoginSuccess(token.getUserId(), name, "", picture == null ? "" : picture.toString(), token.getToken());
            }

            @Override
            public void onCancel() {
                callback.onLoginCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logError("FacebookLoginHelper---login error : " + error.getMessage());
                callback.onLoginError();
            }
        });
    }

    public void login() {
        // Requests public_profile and email; the outcome arrives only after the host forwards the
        // activity result.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Logs out of Facebook, so the next login starts afresh.
     */
    public void finishLogin() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, none of the registered callback's methods is ever called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
