/*
 * Shares through Facebook and LINE by building an ACTION_SEND Intent for text or an image, pinning
 * it to that app's package, and starting it only if the app can handle it. The single instance
 * holds the Facebook callback from a share call until onActivityResult sees request code 10020, so
 * the host must forward its activity results there. LINE shares use no request code and no
 * callback. If the image cannot be saved or the app is missing, the failure is logged and the
 * share is dropped without any callback.
 */
package com.tortatix.easdk_base.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.util.Logger;

/**
 * Shares text and images to Facebook and LINE by handing a send Intent to the installed app.
 * Facebook shares are started for a result, which the host forwards to onActivityResult.
 */
public class SocialShareManager {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String LINE_PACKAGE = "jp.naver.line.android";
    /**
     * Facebook shares start for a result with this code; onActivityResult ignores every other
     * code.
     */
    private static final int REQUEST_CODE_FB_SHARE = 10020;

    private static final SocialShareManager INSTANCE = new SocialShareManager();
    /**
     * Set by each Facebook share and cleared when its result arrives; a second share before the
     * first result replaces it.
     */
    private IEASdkAPICallback.ISdkFbShareCallback fbShareCallback;

    private SocialShareManager() {
    }

    public static SocialShareManager getInstance() {
        return INSTANCE;
    }

    /**
     * The Facebook share has ended; its callback is released.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FB_SHARE) {
            Logger.logDebug("SocialShareManager---fb share result : " + resultCode);
            // The callback type declares no methods, so the result code is only logged and the
            // reference dropped.
            fbShareCallback = null;
        }
    }

    public void shareFbLink(Context context, String quote, IEASdkAPICallback.ISdkFbShareCallback callback) {
        fbShareCallback = callback;
        share(context, FACEBOOK_PACKAGE, textIntent(quote), REQUEST_CODE_FB_SHARE);
    }

    public void shareFbImage(Context context, Bitmap bitmap, IEASdkAPICallback.ISdkFbShareCallback callback) {
        fbShareCallback = callback;
        share(context, FACEBOOK_PACKAGE, imageIntent(context, bitmap), REQUEST_CODE_FB_SHARE);
    }

    public void shareLineMessage(Context context, String text) {
        // Passing -1 makes share start the Intent without expecting a result.
        share(context, LINE_PACKAGE, textIntent(text), -1);
    }

    public void shareLineImage(Context context, Bitmap bitmap) {
        share(context, LINE_PACKAGE, imageIntent(context, bitmap), -1);
    }

    private static Intent textIntent(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * The bitmap is saved to the gallery so that the other app can read it; null if that fails.
     */
    private static Intent imageIntent(Context context, Bitmap bitmap) {
        // Writes the bitmap into the shared image store under the title "share" and returns its
        // content URI as a string, or null.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share", null);
        if (uri == null) {
            Logger.logError("SocialShareManager---image could not be saved");
            return null;
        }
        return new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
    }

    private static void share(Context context, String packageName, Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        intent.setPackage(packageName);
        // Null when no activity in that package accepts the Intent, so a missing app ends the
        // share here.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Logger.logError("SocialShareManager---" + packageName + " is not installed");
            return;
        }
        // Only an Activity can start for a result; with any other context, such as the application
        // context, no result comes back and fbShareCallback stays set until the next share
        // replaces it.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // NEW_TASK is required when starting an activity from a non-Activity context.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
