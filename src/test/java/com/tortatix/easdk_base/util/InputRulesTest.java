/*
 * Checks the rule helpers behind the account screens: phone format, digit-only ids, a one-day
 * interval, settings read by resource name, the device id and the agreement flag.
 */
package com.tortatix.easdk_base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.utils.PhoneValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the account screens check their input and settings by.
 */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    @Test
    public void phoneNumbersAndPlayerIds() {
        assertTrue(PhoneValidator.isValidPhone("+886912345678"));
        assertFalse(PhoneValidator.isValidPhone("0912-345"));
        // Leading zeros are allowed, while the empty string and any letter fail.
        assertTrue(StringUtil.isDigits("0042"));
        assertFalse(StringUtil.isDigits(""));
        assertFalse(StringUtil.isDigits("12a"));
    }

    @Test
    public void recoverCodeResetOncePerDay() {
        long day = 24L * 60 * 60 * 1000;
        // The interval counts as elapsed from exactly 24 hours after the start; one millisecond
        // short is not enough.
        assertFalse(TimeUtil.isIntervalElapsed(1000, 1000 + day - 1));
        assertTrue(TimeUtil.isIntervalElapsed(1000, 1000 + day));
    }

    @Test
    public void settingsByNameAndTheDeviceId() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("https://api.sdk.example/", Prefs.getString(context, "base_url"));
        // An unknown name gives "" or 0 instead of throwing.
        assertEquals("", Prefs.getString(context, "no_such_setting"));
        assertEquals(0, Prefs.getLayoutId(context, "no_such_layout"));
        String id = DeviceInfo.getDeviceId(context);
        // The id has 36 characters, and AppInfo returns the very same value.
        assertEquals(36, id.length());
        assertEquals(id, AppInfo.getDeviceId(context));
        // a new agreement from the server is shown again
        AppInfo.setAgreementShow(context, false);
        AppInfo.setCleanPrivacy(context, true);
        // The agreement was marked not to show, yet with clean-privacy set to true it is needed
        // again.
        assertTrue(AppInfo.needUserAgreement(context));
    }
}
