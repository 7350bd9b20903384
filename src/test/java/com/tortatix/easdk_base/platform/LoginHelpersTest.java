package com.tortatix.easdk_base.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Google and Facebook sign-in as the login screens drive them: login() opens the provider's
 * screen for a result, and the screen hands the result back through onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHelpersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void googleSignInAnswersWithTheAccountOrAnError() {
        GoogleLoginHelper google = new GoogleLoginHelper(activity, new GoogleLoginHelper.Callback() {
            public void onLoginSuccess(String userId, String userName, String email, String token) {
                heard.add(userId + "/" + userName + "/" + email + "/" + token);
            }

            public void onLoginError() {
                heard.add("error");
            }
        });
        google.login();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, request.requestCode);

        google.onActivityResult(64206, Activity.RESULT_OK, null);
        google.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        google.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("id", "g1")
                .putExtra("displayName", "Ann").putExtra("email", "ann@mail.example").putExtra("idToken", "t1"));
        assertEquals(List.of("error", "g1/Ann/ann@mail.example/t1"), heard);
    }

    @Test
    public void facebookLoginAnswersWithTheUserACancelOrAnError() {
        FacebookLoginHelper facebook = new FacebookLoginHelper(activity, new FacebookLoginHelper.Callback() {
            public void onLoginSuccess(String userId, String userName, String email, String thirdUrl, String token) {
                heard.add(userId + "/" + userName + "/" + thirdUrl + "/" + token);
            }

            public void onLoginCancel() {
                heard.add("cancel");
            }

            public void onLoginError() {
                heard.add("error");
            }
        });
        facebook.login();
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;

        facebook.onActivityResult(10001, Activity.RESULT_OK, null);
        facebook.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        facebook.onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
        facebook.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "t2")
                .putExtra("user_id", "f1").putExtra("name", "Bob").putExtra("picture", "https://graph.example/f1.png"));
        assertEquals(List.of("cancel", "error", "f1/Bob/https://graph.example/f1.png/t2"), heard);
    }
}
