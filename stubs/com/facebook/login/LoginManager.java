/* Stand-in of the Facebook SDK's LoginManager (not the real SDK). Login opens the Facebook login
   screen for a result; no such screen exists on this host, so a login ends only when a result is
   handed in. A result with extras "access_token" and "user_id" (and optionally "name",
   "picture") is a login; RESULT_CANCELED is a cancel; anything else is an error. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** The login request code, as the Facebook SDK numbers it. */
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null
                        && data.getStringExtra("access_token") != null && data.getStringExtra("user_id") != null) {
                    String userId = data.getStringExtra("user_id");
                    Profile.setCurrentProfile(new Profile(data.getStringExtra("name"), data.getStringExtra("picture")));
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"), userId)));
                } else {
                    callback.onError(new FacebookException("login failed"));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
