/*
 * Checks that OneSDK toasts appear only while Log debug is on, and the text layout of a channel
 * toast.
 */
package com.brimemex.onesdk.onesdkcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brimemex.framework.utils.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilTest {

    @Test
    public void oneSdkToastsShowOnlyInDebug() {
        Application app = RuntimeEnvironment.getApplication();
        // Debug is static state, so it is set explicitly here and reset to false at the end for
        // other tests.
        Log.setDebug(false);
        ToastUtil.makeToastOneSDK(app, "hidden");
        // With debug off no toast is shown at all, so the latest toast text stays null.
        assertNull(ShadowToast.getTextOfLatestToast());
        Log.setDebug(true);
        ToastUtil.makeToastChannelSDK(app, "intl", "shown");
        // The text has a ChannelSDK heading, then tab-indented ChannelName and Text lines.
        assertEquals("ChannelSDK：\n\tChannelName：intl\n\tText：shown", ShadowToast.getTextOfLatestToast());
        Log.setDebug(false);
    }
}
