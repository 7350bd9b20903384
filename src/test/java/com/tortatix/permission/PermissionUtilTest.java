/*
 * Checks how PermissionUtil.requestPermission handles the camera permission, by driving
 * PermissionSupportActivity through Robolectric and seeing which of the callback's three lists
 * gets filled. request() starts the flow from a plain activity, catches the intent it fires and
 * builds the support activity from it. clickThrough() presses a button on the newest dialog, and
 * answer() plays the system's reply with a chosen rationale flag. Each test runs these steps in
 * the order the screen asks for them: dialog, then system answer, then dialog again. result stays
 * null until the callback runs.
 */
package com.tortatix.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * The callback's lists: index 0 holds granted, 1 pending and 2 denied permissions. The value
     * is null while the callback has not run yet.
     */
    private List<String>[] result;

    @Before
    public void clear() {
        // Both resets are needed. deniedWithRetryThenCancel asserts null mid-flow, and
        // getLatestAlertDialog would otherwise return a dialog left by an earlier test.
        result = null;
        ShadowAlertDialog.reset();
    }

    /** Asks for the camera as the screens do and brings up the permission screen. */
    private PermissionSupportActivity request(boolean openSettingsOnDeny) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(CAMERA, "Camera");
        PermissionUtil.requestPermission(caller, openSettingsOnDeny, new String[]{"Need", "Still need", "Denied"}, map,
                (granted, pending, denied) -> result = new List[]{granted, pending, denied});
        // requestPermission hands the work to PermissionSupportActivity through startActivity.
        // Robolectric only records that start, so the test rebuilds the activity from the recorded
        // intent.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionSupportActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionSupportActivity.class, started).setup().get();
    }

    private static AlertDialog clickThrough(int button, String label) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Checking the label before the click makes a test fail at the dialog that differs, not at
        // a later assertion.
        assertEquals(label, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted before the next dialog or answer
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void answer(PermissionSupportActivity activity, boolean grant, boolean rationale) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The reply is accepted only under this request code, so the test makes sure the screen
        // asked with it.
        assertEquals(69890, asked.requestCode);
        if (grant) {
            // The grant goes into the shadow application before the result is delivered, so a
            // later permission check by the activity sees it as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        // The rationale flag selects the follow-up. With true the tests expect a "Retry" dialog;
        // with false, "Settings" or "OK" depending on openSettingsOnDeny.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationale);
        // Robolectric does not deliver permission results by itself, so the callback is called
        // directly with the same code and names.
        activity.onRequestPermissionsResult(69890, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void grantedAtOnce() {
        // The permission is already held when the request is made, so the callback fires during
        // setup with no dialog shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        PermissionSupportActivity activity = request(false);
        assertEquals(List.of(CAMERA), result[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedAfterRationale() {
        PermissionSupportActivity activity = request(false);
        // An explaining dialog with "OK" comes before the system request is made.
        clickThrough(AlertDialog.BUTTON_POSITIVE, "OK");
        answer(activity, true, false);
        assertEquals(List.of(CAMERA), result[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedWithRetryThenCancel() {
        PermissionSupportActivity activity = request(false);
        clickThrough(AlertDialog.BUTTON_POSITIVE, "OK");
        answer(activity, false, true);
        clickThrough(AlertDialog.BUTTON_POSITIVE, "Retry");
        answer(activity, false, true);
        // Two denials with rationale only bring back the Retry dialog. The callback stays silent
        // until Cancel reports the permission as pending.
        assertEquals(null, result);
        clickThrough(AlertDialog.BUTTON_NEGATIVE, "Cancel");
        assertEquals(List.of(CAMERA), result[1]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedForGoodOpensSettings() {
        PermissionSupportActivity activity = request(true);
        clickThrough(AlertDialog.BUTTON_POSITIVE, "OK");
        answer(activity, false, false);
        clickThrough(AlertDialog.BUTTON_POSITIVE, "Settings");
        // With openSettingsOnDeny set, "Settings" starts the app-details screen for a result. The
        // grant made before onActivityResult is what turns the outcome into granted.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(69889, settings.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.onActivityResult(69889, Activity.RESULT_OK, null);
        assertEquals(List.of(CAMERA), result[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedForGoodWithoutSettingsEndsWithDenied() {
        PermissionSupportActivity activity = request(false);
        clickThrough(AlertDialog.BUTTON_POSITIVE, "OK");
        answer(activity, false, false);
        // Without the settings option, the denied-for-good dialog offers only "OK", and pressing
        // it reports the permission in the denied list.
        clickThrough(AlertDialog.BUTTON_POSITIVE, "OK");
        assertEquals(List.of(CAMERA), result[2]);
    }
}
