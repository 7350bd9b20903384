/*
 * Runs one server request on a background thread and turns the resulting StandardBaseResult into
 * subclass callbacks on the main thread. startTask submits the task to the ThreadPools executor;
 * onPreExecute can show a non-cancelable LoadingDialog; the subclass's doInBackground produces the
 * result; onPostExecute passes it to handleResult, which dismisses that same dialog and then
 * dispatches. Code 0 leads to onSuccess, -1 or a null result to onFailure, and any other code to
 * onMessage after an alert or toast chosen by message_type. The three callbacks do nothing unless
 * overridden.
 */
package com.tortatix.easdk_base.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.StringUtils;
import com.tortatix.easdk_base.util.ThreadPools;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.ui.view.LoadingDialog;

/**
 * 用于请求服务器 并处理 {@link StandardBaseResult} 的AsyncTask
 *
 * 请求成功       {@link #onSuccess(StandardBaseResult)}
 * 请求失败       {@link #onFailure()}
 * 服务器返回提示 {@link #onMessage(StandardBaseResult)}
 *
 * */
public abstract class BaseResultAsyncTask<T> extends AsyncTask<Void, Void, StandardBaseResult<T>> {
    /**
     * Used for the loading dialog, the alert and the toast; when it is null handleResult
     * dispatches nothing.
     */
    private final Context context;
    private final boolean showLoading;
    /**
     * Created lazily in onPreExecute and dismissed in handleResult; it stays null when showLoading
     * is false.
     */
    private LoadingDialog loadingDialog;

    public BaseResultAsyncTask(Context context) {
        this(context, true);
    }

    public BaseResultAsyncTask(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    // 在 ThreadPools 的线程池中启动
    public void startTask() {
        // Starts the task with executeOnExecutor on the shared ThreadPools executor instead of
        // execute().
        executeOnExecutor(ThreadPools.getExecutor());
    }


    /**
     * 处理AsyncTask 返回的结果
     * @param result
     */
    protected void handleResult(StandardBaseResult<T> result) {
        //如果Loading等正在显示，先消除
        try {
            // Any exception while dismissing is printed and ignored, so the dispatch below still
            // runs.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no context nothing is dispatched, not even onFailure.
        if (context == null) {
            return;
        }

        // A null result is handled as a failure before its code is read.
        if (result == null) {
            onFailure();
            return;
        }

        Logger.logDebug("BaseResultAsyncTask---onPostExecute(): result:code=" + result.getCode());

        // 0 为成功，-1 为失败，其它按服务器返回的消息类型处理
        switch (result.getCode()) {
            case -1:
                // 请求错误 不需要处理数据 ，根据具体需求 做进一步反馈
                onFailure();
                break;
            case 0:
                // 处理相关的数据 保存
                onSuccess(result);
                break;
            default:
                // Other codes reach a callback only when both message and message_type are
                // non-empty; otherwise no callback runs at all.
                if (!StringUtils.isEmpty(result.getMessage()) && !StringUtils.isEmpty(result.getMessage_type())) {
                    String messageType = result.getMessage_type();
                    switch (messageType) {
                        // The alert cannot be dismissed without its button, and onMessage runs
                        // only after that button is pressed; the button label comes from Prefs.
                        case "alert":
                            //服务器返回的是一个alert类型提示框，客户端按钮点击后执行具体操作
                            new AlertDialog.Builder(context)
                                    .setMessage(result.getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton(Prefs.getString(context, "ea_lib_alert_ok_text"), new
                                            DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    onMessage(result);
                                                }
                                            })
                                    .show();

                            break;
                        case "toast":
                            //服务器返回的是一个Toast，客户端提示toast,之后执行具体操作
                            ToastUtil.getInstance(context).show(result.getMessage());
                            // For a toast, onMessage runs immediately after showing it, without
                            // waiting for the toast to go away.
                            onMessage(result);
                            break;
                        default:
                            //客户端不明确服务器返回的消息类型，进行执行具体操作，不进行toast之类的提示
                            onMessage(result);
                            Logger.logError("BaseResultAsyncTask---message type 不存在");
                            break;
                    }
                }
                break;
        }
    }

    /**
     * 请求失败时的回调
     */
    protected void onFailure(){}

    /**
     * 请求成功时的回调
     */
    protected void onSuccess(StandardBaseResult<T> result) {}

    /**
     * 服务器返回提示消息后，执行客户端具体操作
     * @param result
     */
    protected void onMessage(StandardBaseResult<T> result) {

    }

    @Override
    protected void onPostExecute(StandardBaseResult<T> result) {
        // AsyncTask calls this on the main thread, where handleResult's dialogs and callbacks need
        // to run.
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        if (context == null) {
            // A task cancelled here has onCancelled called instead of onPostExecute, so
            // handleResult does not run for it.
            cancel(true);
        }
        if (showLoading) {
            try {
                // The dialog is built once per task; when it already exists it is dismissed before
                // show is called again.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.setCancelable(false);
                } else {
                    loadingDialog.dismiss();
                }
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
