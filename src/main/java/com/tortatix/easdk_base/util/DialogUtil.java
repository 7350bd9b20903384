/*
 * Creates, shows and dismisses LoadingDialog instances; the caller keeps the returned dialog and
 * passes it back to dismissLoading.
 */
package com.tortatix.easdk_base.util;

import android.content.Context;

import com.tortatix.easdk_base.ui.view.LoadingDialog;

public class DialogUtil {

    public static LoadingDialog showLoading(Context context) {
        return showLoading(context, true);
    }

    /**
     * Shows a loading dialog that can't be cancelled; with show false, none (null).
     */
    public static LoadingDialog showLoading(Context context, boolean show) {
        if (!show) {
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissLoading(LoadingDialog dialog) {
        // Null-safe, so the null from showLoading with show false can be passed straight back; a
        // dialog that is not showing is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
