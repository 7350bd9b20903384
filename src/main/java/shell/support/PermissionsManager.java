/*
 * Asks for Android runtime permissions in two sets, external storage and microphone, and reports
 * success through one stored callback. initPermission and audioPermission save the callback. If
 * nothing is missing they call it at once; otherwise they show an explanation dialog whose confirm
 * button issues the system request. The activity must forward its onRequestPermissionsResult and
 * onResume calls here for the flow to continue. A denial leads to a retry, settings-or-exit, or
 * settings-or-cancel dialog. Opening app settings raises SETTING so that onResume re-checks the
 * set requested last. All state is static, so each new request replaces the earlier callback.
 */
package shell.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.brimemex.yttljgjb.R;

import java.util.ArrayList;
import java.util.List;

import shell.gamelib.GameContext;

public class PermissionsManager {//权限处理管理

    /**
     * The two request codes let onRequestPermissionsResult tell a storage result from a microphone
     * result.
     */
    private static final int REQUEST_CODE = 100;
    private static final int REQUEST_AUDIO_CODE = 101;
    /**
     * Replaced by each initPermission or audioPermission call, so results and onResume report to
     * the most recent caller.
     */
    private static PermissionCallBack CALL_BACK;
    /**
     * Set only when the app settings screen is actually launched. Cleared by the next onResume
     * that finds a callback.
     */
    private static boolean SETTING = false;
    private static String[] storagePermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The set asked for last, storage or microphone; onResume checks it after the settings screen.
     */
    private static String[] requestedPermission = storagePermission;


    public static void initPermission(Activity activity, PermissionCallBack success) {
        CALL_BACK = success;
        List<String> requires = missingPermissions(activity,storagePermission);
        if (requires.isEmpty()){
            CALL_BACK.success();
            return;
        }
        // Only the missing permissions decide whether to prompt, but the full storage pair is
        // requested. Any permission already held comes back granted.
        requestPermissionAlertDialog(activity, activity.getString(R.string.permission_init_message_1), REQUEST_CODE,storagePermission);
    }

    public static void audioPermission(Activity activity, PermissionCallBack success) {
        CALL_BACK = success;
        // A new array on every call, so it is never the same object as storagePermission. onResume
        // relies on that difference.
        String[] requestAudioPermission = {
                Manifest.permission.RECORD_AUDIO};
        List<String> requires = missingPermissions(activity,requestAudioPermission);
        if (requires.isEmpty()){
            CALL_BACK.success();
            return;
        }
        requestPermissionAlertDialog(activity, activity.getString(R.string.permission_audio_message_1), REQUEST_AUDIO_CODE,requestAudioPermission);
    }

    private static void requestPermissionAlertDialog(final Activity context, String message, final int requestCode,final String[] requestPermissions) {
        // Recorded before the dialog opens so onResume knows which set to re-check after a trip to
        // settings.
        requestedPermission = requestPermissions;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.permission_message_confirm), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // requestPermissions exists only from API 23. On older versions the button just
                // closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    context.requestPermissions(requestPermissions, requestCode);
                }
            }
        });
        builder.show();
    }

    public static void onRequestPermissionsResult(final Activity activity,int requestCode,String[] permissions,int[] grantResults) {
        if (requestCode == REQUEST_CODE){
            boolean result = false;
            // With two or more entries, both of the first two must be granted. With one entry,
            // only that one counts. An empty array leaves result false. For example, {GRANTED,
            // DENIED} gives false and takes the denial path below.
            if (grantResults.length > 1) {
                result = grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            } else if (grantResults.length > 0) {
                result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }
            if (result) {
                CALL_BACK.success();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only WRITE_EXTERNAL_STORAGE is consulted. True means the system will still
                    // show its prompt, so the retry dialog is offered. False after a denial
                    // usually means the prompt will not appear again, so only settings or exit
                    // remain.
                    boolean canShowRational = activity.shouldShowRequestPermissionRationale(storagePermission[0]);
                    if (canShowRational){
                        askAgainAlertDialog(activity, activity.getString(R.string.permission_init_message_2));
                    }else {
                        settingsOrExitAlertDialog(activity, activity.getString(R.string.permission_init_message_3));
                    }
                }
            }
        }else if (requestCode == REQUEST_AUDIO_CODE){
            // Only the first entry counts, and an empty array counts as denied.
            boolean result = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (result) {
                CALL_BACK.success();
            } else {
                failAlertDialog(activity, activity.getString(R.string.permission_audio_message_2));
            }
        }
    }

    /**
     * Used after a microphone denial and after any failed re-check in onResume. Cancel only closes
     * the dialog, so the callback is not called.
     */
    private static void failAlertDialog(final Activity context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.permission_message_setting), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                // The intent is started only if some activity can handle it. SETTING is raised
                // only then, so otherwise onResume does nothing.
                if (intent.resolveActivity(context.getPackageManager()) != null){
                    context.startActivity(intent);
                    SETTING = true;
                }

            }
        });
        builder.setNegativeButton(context.getString(R.string.permission_message_cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The retry button goes straight to the system request with the storage pair. Its result
     * returns through onRequestPermissionsResult with REQUEST_CODE, which can lead back to this
     * dialog or to settingsOrExitAlertDialog.
     */
    private static void askAgainAlertDialog(final Activity context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.permission_message_request), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    context.requestPermissions(storagePermission, REQUEST_CODE);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.permission_message_exit), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.activityFinish(context);
            }
        });
        builder.show();
    }

    /**
     * Like failAlertDialog, except that the negative button ends the activity through
     * AppUtil.activityFinish instead of just closing.
     */
    private static void settingsOrExitAlertDialog(final Activity context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.permission_message_setting), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                if (intent.resolveActivity(context.getPackageManager()) != null){
                    context.startActivity(intent);
                    SETTING = true;
                }

            }
        });
        builder.setNegativeButton(context.getString(R.string.permission_message_exit), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.activityFinish(context);
            }
        });
        builder.show();
    }

    public static void onResume(Activity activity) {
        // Runs on every resume but acts only after the settings screen was launched.
        if (SETTING){
            if (CALL_BACK != null) {
                // Re-checks the set asked for last, storage or microphone; a still missing
                // permission shows the settings dialog again.
                List<String> requires = missingPermissions(activity,requestedPermission);
                if (requires.isEmpty()){
                    CALL_BACK.success();
                }else {
                    // A reference comparison. The storage flow stores storagePermission itself and
                    // the audio flow a new array, so == picks the matching message.
                    failAlertDialog(activity, activity.getString(requestedPermission == storagePermission ? R.string.permission_init_message_2 : R.string.permission_audio_message_2));
                }
                // Cleared after either outcome, so a later resume does not re-check unless
                // settings is opened again.
                SETTING = false;
            }
        }
    }

    /**
     * Checks each permission for this process's pid and uid and returns the missing ones in input
     * order. An empty input gives an empty list, which callers treat as everything granted.
     */
    public static List<String> missingPermissions(Activity activity, String[] permissions) {
        List<String> arrayList = new ArrayList();
        for (int i = 0; i < permissions.length; i++) {
            if (activity.checkPermission(permissions[i], android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                arrayList.add(permissions[i]);
            }
        }
        return arrayList;
    }

    /**
     * Only success is reported. Denials are handled by the dialogs above, so a caller may never
     * hear back.
     */
    public interface PermissionCallBack{
        void success();
    }
}
