/*
 * Builds the report JSON once, in the constructor on the calling thread, then posts it in
 * doInBackground. The task yields true only for a 2xx reply. The body puts the task id, app key,
 * domain, error code and the app's package name around the DcAddBean, which goes under "data".
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.netcheck.bean.DcAddBean;
import com.tortatix.dfga.sdk.netcheck.constants.NetCheckConstants;
import com.tortatix.dfga.sdk.utils.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a check's results to the DC server as JSON.
 */
public class DcReportTask extends AsyncTask<Object, Void, Boolean> {
    private final String body;

    public DcReportTask(Context context, int taskId, String appKey, String sdkDomain, int errorCode, DcAddBean dcAddBean) {
        Gson gson = new Gson();
        JsonObject report = new JsonObject();
        report.addProperty("task_id", taskId);
        report.addProperty("app_key", appKey);
        report.addProperty("domain", sdkDomain);
        report.addProperty("error_code", errorCode);
        // The context is used only here and is not stored, so the task holds no reference to it
        // while running.
        report.addProperty("package", context.getPackageName());
        // Keys follow DcAddBean's field names. Gson omits null fields by default, so an unset
        // result has no key at all.
        report.add("data", gson.toJsonTree(dcAddBean));
        body = gson.toJson(report);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(NetCheckConstants.SERVER_URL + "/netcheck/report").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Writing through getOutputStream sends the POST body. The stream is closed before
            // getResponseCode reads the reply.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            Logger.info("DcReportTask", "report -> " + code);
            // For example, 204 gives true and 500 gives false. An exception also gives false, so
            // apart from the log the boolean is the only failure signal.
            return code / 100 == 2;
        } catch (Exception e) {
            Logger.error("DcReportTask", "report failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
