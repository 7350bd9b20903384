package com.tortatix.easdk_base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast helper kept as a lazy singleton that holds the application context. showToast turns its
 * arguments into a message for a main-looper handler, so the toast is created and shown on the UI
 * thread. A second main-looper handler keeps one reusable toast, optionally with a single-line
 * custom text view. Both handlers show on message what 1 and cancel their toast for any other
 * what.
 */
public class ToastUtil {


    private Context context;// 上下文
    private static ToastUtil instance;// 单例模式下的自身
    private Toast lastToast;// 最后一次的吐司
    private Toast toast;// 吐司单例
    private TextView messageView;// 消息视图

    private ToastUtil(Context context) {
        // Keeps the application context, so the singleton does not hold on to a passed activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so only one instance is created; the context passed on later calls is ignored.
     */
    public synchronized static ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil(context);
        }
        return instance;
    }


    /**
     * 短时间显示
     *
     * @param txt 内容
     */
    public void show(String txt) {
        showToast(txt, false);
    }

    /**
     * 显示Toast
     *
     * @param txt 内容
     */
    public void showToast(String txt, boolean longOrShort) {
        //发送消息
        Message message = showHandler.obtainMessage(1, longOrShort ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, 0, txt);// 创建消息
        // Safe to call from any thread, because the handler runs the message on the main looper.
        showHandler.sendMessage(message);// 发送消息
    }

    /**
     * 显示普通吐司
     */
    private final Handler showHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each call creates a new Toast, remembered only so it can be cancelled later.
                    lastToast = Toast.makeText(context, msg.obj.toString(), msg.arg1 == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);// 创建内容并进行显示
                    lastToast.show();
                    break;
                // Any what other than 1 cancels the most recent plain toast.
                default:
                    if (lastToast != null) {
                        lastToast.cancel();
                    }
                    break;
            }
        }
    };


    /**
     * 显示可复用的吐司，arg2为1时使用单行的自定义消息视图
     */
    private final Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Cancels the plain toast first, so the two kinds do not overlap.
                    if (lastToast != null) {
                        lastToast.cancel();
                    }
                    // The layout's tag records the arg2 it was built with. A change, such as from
                    // 0 to 1, forces a rebuild with the matching view.
                    if (toast == null || Integer.parseInt(toast.getView().getTag().toString()) != msg.arg2) {
                        toast = Toast.makeText(context, msg.obj.toString(), msg.arg1 == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);// 创建内容并进行显示
                        LinearLayout toastLayout = (LinearLayout) toast.getView();// 得到内容的Linear视图
                        if (msg.arg2 == 1) {
                            // Replaces the default text child with a 230dp-wide single-line
                            // TextView.
                            toastLayout.removeViewAt(0);// 去掉原先内容
                            messageView = new TextView(context);// 创建一个新的内容显示视图
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(context,230), ViewGroup.LayoutParams.WRAP_CONTENT);// 创建参数
                            params.setMargins(2, 2, 2, 2);// 设置边距
                            messageView.setLayoutParams(params);// 设置参数
                            messageView.setText(msg.obj.toString());// 设置消息
                            messageView.setSingleLine();
                            toastLayout.addView(messageView);// 加入视图列表
                        } else {
                            // Otherwise reuses the toast's own first child as the text view.
                            messageView = (TextView) toastLayout.getChildAt(0);// 得到消息视图
                        }
                        toastLayout.setTag(msg.arg2);// 同时设置吐司的Tag
                    } else {
                        // Reuse path: only the text and duration change, and the same Toast is
                        // shown again.
                        messageView.setText(msg.obj.toString());// 设置消息
                        toast.setDuration(msg.arg1 == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);// 设置时长
                    }
                    toast.show();// 提示内容
                    break;
                default:
                    if (toast != null) {
                        toast.cancel();
                    }
                    break;

            }
        }
    };




}
