/*
 * Reads per-task values from the private "dfga_sdk" preferences file. Each key is built by
 * appending the task id; for example, task 7 reads app_id_7 and task_version_7. Absent keys give 0
 * and "".
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The data-collection tasks' settings, kept per task id.
 */
public class PreferencesManager {
    private final SharedPreferences sp;

    private PreferencesManager(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("dfga_sdk", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        // Each call builds a new wrapper over the application context, so a passed activity is not
        // kept.
        return new PreferencesManager(context);
    }

    public int getAppIdFromSP(int taskId) {
        return sp.getInt("app_id_" + taskId, 0);
    }

    public String getTaskVersionFromSP(int taskId) {
        return sp.getString("task_version_" + taskId, "");
    }
}
