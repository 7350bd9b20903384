/*
 * Shows long-duration toasts whose text starts with a source label followed by a tab-indented Text
 * line. makeToast has no condition and shows every time. makeToastChannelSDK and makeToastOneSDK
 * show only when the framework Log reports debug mode, so otherwise those calls do nothing. The
 * channel variant adds a ChannelName line.
 */
package com.brimemex.onesdk.onesdkcore.util;

import android.content.Context;
import android.widget.Toast;

import com.brimemex.framework.utils.Log;
import com.brimemex.onesdk.onesdkcore.IProguard;

public class ToastUtil implements IProguard {

    //显示OneSDK的带文字的Toast
    public static void makeToast(Context context, String msg) {
        Toast.makeText(context, "OneSDK：" + "\n\tText："+ msg, Toast.LENGTH_LONG).show();
    }

    //显示渠道的带文字的Toast
    public static void makeToastChannelSDK(Context context, String channelName, String msg) {
        if (Log.isDebug()) {
            Toast.makeText(context, "ChannelSDK：" + "\n\tChannelName：" + channelName + "\n\tText："+ msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void makeToastOneSDK(Context context, String msg) {
        if (Log.isDebug()) {
            Toast.makeText(context, "OneSDK：" + "\n\tText："+ msg, Toast.LENGTH_LONG).show();
        }
    }
}
