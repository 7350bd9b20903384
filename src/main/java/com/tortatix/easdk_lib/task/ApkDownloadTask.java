/*
 * Downloads an update APK over HTTP into a fixed file and installs it when done, resuming from
 * whatever bytes the file already holds. onPreExecute prepares the directory, the file and the
 * progress dialog on the UI thread. doInBackground measures the partial file, requests the
 * remaining range, rewrites or appends to the file, and publishes percentages that
 * onProgressUpdate shows. The result doubles as a flag: null means the file is complete and
 * onPostExecute installs it, while any other object means failure and a hint toast is shown
 * instead.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.ui.view.DownloadApkDialog;
import com.tortatix.easdk_lib.manager.UpdateManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<Object, Float, Object> {
    private DownloadApkDialog dialog;
    /**
     * A weak reference, so this task does not by itself keep the context reachable; each use reads
     * it back through get().
     */
    private WeakReference<Context> contextRef;
    private String url;
    private File apkFile;
    /**
     * These three are opened in doInBackground and released by disconnectAndClose on every exit
     * path.
     */
    private FileOutputStream outputStream;
    private HttpURLConnection connection;
    private BufferedInputStream inputStream;
    /**
     * totalSize is the full APK length in bytes, taken from the response on a fresh download or
     * from the value AppInfo saved when resuming.
     */
    private long downloadedSize, totalSize;//已经下载的文件大小
    /**
     * Never reset, so the recursive retries in doInBackground share one counter for the whole
     * task.
     */
    private int retryCount = 0;

    public ApkDownloadTask(Context context, String url) {
        contextRef = new WeakReference<Context>(context);
        this.url = url;
    }

    /**
     * Converts bytes to megabytes rounded to two decimals: 1,500,000 bytes is 1.43051..., times
     * 100 rounds to 143, giving 1.43.
     */
    private float toMegabytes(long byteCount) {
        return Math.round(byteCount * 1.0f / 1024 / 1024 * 100f) / 100f;
    }

    /**
     * Counts the bytes already in the file by reading all of it in 1 KB chunks. A missing file
     * counts as 0, and on a read error the count reached so far is returned.
     */
    private long getHaveDownloadedSize(File targetFile) {
        if (!targetFile.exists()) {
            return 0;
        }
        long downloadedSize = 0;

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(targetFile);
            bis = new BufferedInputStream(fis);
            byte[] bytes = new byte[1024];
            int read = -1;
            while ((read = bis.read(bytes)) != -1) {
                downloadedSize += read;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.logError("UpdateAsyncTask---getHaveDownloadedSize FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError("UpdateAsyncTask---getHaveDownloadedSize IOException : " + e.getMessage());
        } finally {
            closeStream(bis);
            closeStream(fis);
        }
        return downloadedSize;
    }


    /**
     * 关闭输入流输出流，关闭连接
     */
    private void disconnectAndClose() {
        // Each step checks for null, so this can run before the streams or the connection were
        // opened.
        closeStream(inputStream);
        closeStream(outputStream);
        if (connection != null) {
            connection.disconnect();

        }
    }

    /**
     * Closes the stream if present and only logs a failure, so cleanup does not throw.
     */
    private void closeStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Output counterpart of the method above, with the same null check and logged failure.
     */
    private void closeStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载进度的处理
     *
     * @param values 0-100，百分比
     */
    @Override
    protected void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);
        // The percent is truncated to an int. The megabyte label reads the field downloadedSize,
        // which the background loop may already have advanced past the published value.
        dialog.update(values[0].intValue(), String.valueOf(toMegabytes(downloadedSize)));
    }

    @Override
    protected Object doInBackground(Object... params) {
        Logger.logDebug("UpdateAsyncTask---doInBackground: ");
        try {
            // Reset on each call because a retry re-enters this method and recounts the bytes on
            // disk, so a retry resumes rather than restarts.
            downloadedSize = 0;
            long haveDownloadedSize = getHaveDownloadedSize(apkFile);

            // The Range header asks only for bytes from the current file length onward; with an
            // empty file it is bytes=0-, which is the whole file.
            connection = (HttpURLConnection) new URL(url).openConnection();
            //连接超时时间
            connection.setConnectTimeout(20000);
            //请求方法
            connection.setRequestMethod("GET");
            //读取超时时间，data流
            connection.setReadTimeout(20000);
            //断点续传请求头
            connection.setRequestProperty("Range", "bytes=" + haveDownloadedSize + "-");
            connection.connect();
            // A server that ignores the range answers 200 with the whole file, so it is written anew.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                haveDownloadedSize = 0;
            }

            // On a fresh download the response length is the full size, so it is saved. When
            // resuming, a 206 response's length covers only the remaining range, so the saved full
            // size is used instead.
            if (haveDownloadedSize == 0) {
                totalSize = connection.getContentLength();
                AppInfo.saveApkTotalSize(contextRef.get(), totalSize);
            } else {
                totalSize = AppInfo.getSavedApkTotalSize(contextRef.get());
            }
            Logger.logDebug("UpdateAsyncTask--- the apk total size = " + totalSize);


            // Starts from the bytes already on disk, so the progress shown includes them.
            downloadedSize += haveDownloadedSize;
            dialog.init(String.valueOf(toMegabytes(downloadedSize)), String.valueOf(toMegabytes(totalSize)));

            // Three cases: with nothing on disk, the file is truncated and written from the start;
            // a file equal to the saved total is complete, and null is returned so it gets
            // installed; otherwise new bytes are appended.
            if (haveDownloadedSize == 0) {
                outputStream = new FileOutputStream(apkFile);
                Logger.logDebug("UpdateAsyncTask---start downloading---");
            } else if (haveDownloadedSize == totalSize) {
                disconnectAndClose();
                Logger.logDebug("UpdateAsyncTask---have downloaded, return");
                return null;
            } else {
                outputStream = new FileOutputStream(apkFile, true);
                Logger.logDebug("UpdateAsyncTask---have downloaded " + haveDownloadedSize + " continue download");
            }

            inputStream = new BufferedInputStream(connection.getInputStream());
            int bytesRead = -1;
            byte[] bytes = new byte[1024];
            while ((bytesRead = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, bytesRead);
                downloadedSize += bytesRead;
                // Percent from the rounded megabyte values, for example 1.43 of 2.86 MB gives 50.
                float progress = toMegabytes(downloadedSize) / toMegabytes(totalSize) * 100;
                publishProgress(progress);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.logError("UpdateAsyncTask---MalformedURLException : " + e.getMessage());
            // A bad URL is not retried; the non-null result tells onPostExecute to show the hint
            // instead of installing.
            return new Object();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError("UpdateAsyncTask---doInBackground IOException : " + e.getMessage());
            disconnectAndClose();
            retryCount++;
            // Failures one to three re-enter this method, and the fourth gives up, so there are at
            // most four attempts in all.
            if (retryCount <= 3) {
                return doInBackground(params);
            }
            return new Object();
        } finally {
            // Runs on every exit, including the early returns and after a nested retry has
            // returned.
            disconnectAndClose();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        Logger.logDebug("UpdateAsyncTask---onPostExecute: ");
        dialog.dismiss();
        // null comes from either a finished read loop or the already-complete case.
        if (result == null) {
            UpdateManager.installApk(contextRef.get(), apkFile);
        } else {
            ToastUtil.getInstance(contextRef.get()).show(Prefs.getString(contextRef.get(), "ea_lib_not_install_new_apk_hint_text"));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.logDebug("UpdateAsyncTask---onPreExecute: ");
        // Runs on the UI thread before doInBackground, so apkFile and dialog are set by the time
        // the background work uses them.
        File apkDir = new File(UpdateManager.getApkDirectory(contextRef.get()));
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        // A fixed name, so a partial file left by an earlier task is found and resumed by the next
        // one.
        apkFile = new File(apkDir, "iwplay.apk");
        // If the file is absent an empty one is created; getHaveDownloadedSize then counts 0 and
        // the download starts from the beginning.
        if (!apkFile.exists()) {
            try {
                apkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        dialog = new DownloadApkDialog(contextRef.get(), Prefs.getStyleId(contextRef.get(), "ea_base_apk_download_dialog_style"));
        dialog.show();
    }
}
