/*
 * Shares text or a bitmap to WeChat through the Tencent OpenSDK, using the app id stored in Prefs
 * under "wx_app_id" and a caller-given scene value. Text is sent at once. An image share shows a
 * loading dialog while a worker thread builds a thumbnail of at most 32 KB and, if needed, a
 * downscaled copy of the image of at most 800 KB. The worker then posts to mHandler, which sends
 * the request. The api, callback, bitmap, thumbnail bytes and scene are instance fields of one
 * shared object, so a new share overwrites the state of the previous one.
 */
package com.tortatix.easdk_lib.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.ui.view.LoadingDialog;

import java.io.ByteArrayOutputStream;

public class WeChatShareManager {
    private static final String TAG = "WeChatShareManager";

    private static WeChatShareManager INSTANCE;
    private WeChatShareManager() { }
    /**
     * Creates the single instance on the first call, and every later call returns it, so all
     * callers share the same fields and the same mHandler.
     */
    public static WeChatShareManager getInstance() {
        if (INSTANCE == null) {
            synchronized (WeChatShareManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WeChatShareManager();
                }
            }
        }
        return INSTANCE;
    }

    public interface IWeChatShareCallback {
        void onShareResult(int result);
    }

    private IWeChatShareCallback mCallback;
    private IWXAPI api;

    /**
     * Builds and registers a new IWXAPI on each call, stores the callback for getCallback, and
     * sends the text as both the object text and the description, with type passed unchanged as
     * the scene.
     */
    public void wxShareText(Context context, String text, int type, IWeChatShareCallback callback) {
        api = WXAPIFactory.createWXAPI(context, Prefs.getString(context, "wx_app_id"));
        api.registerApp(Prefs.getString(context, "wx_app_id"));

        mCallback = callback;

        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives an id such as "message12345", the prefix followed by the current milliseconds.
        req.transaction = buildTransaction("message");
        req.message = msg;
        req.scene = type;
        api.sendReq(req);
    }

    public IWeChatShareCallback getCallback() {
        return mCallback;
    }

    /**
     * A null prefix yields only the millisecond digits.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 32768 is 32 × 1024 bytes, and 819200 below is 800 × 1024 bytes.
     */
    private final int MAX_THUMB_SIZE = 32768; // 32 KB
    private final int MAX_BITMAP_SIZE = 819200; // 800KB

    private LoadingDialog loadingDialog;
    private Bitmap bitmap;
    private byte[] result;
    private int type;

    /**
     * Message 0 comes from the worker thread after result is set. The handler dismisses the
     * dialog, clears it and then calls shareImage on the looper thread the handler was created on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("WeChatShareManager : " + e.getMessage());
                }
                loadingDialog = null;
                shareImage();
            }
            return false;
        }
    });

    /**
     * The dialog is shown on the calling thread before the worker starts, and the worker may
     * replace this.bitmap before message 0 is posted.
     */
    private void getProperThumb(Context context, final Bitmap source, final boolean recycleSource) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                result = bmpToByteArray(source, recycleSource);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void shareImage() {
        // result is set by the worker before message 0 is posted, so it is non-null here.
        Logger.logError("WeChatShareManager result = " + result.length + " type = " + type);

        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.thumbData = result;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("image");
        req.message = msg;
        req.scene = type;
        api.sendReq(req);

        // Recycles whatever this.bitmap holds after sending. When no downscaling happened, that is
        // the bitmap the caller passed in.
        bitmap.recycle();
    }

    /**
     * Stores the image and scene in fields for shareImage, and passes false so that bmpToByteArray
     * leaves the source bitmap alive.
     */
    public void wxShareImage(Context context, Bitmap bmp, int type, IWeChatShareCallback callback) {
        api = WXAPIFactory.createWXAPI(context, Prefs.getString(context, "wx_app_id"));
        api.registerApp(Prefs.getString(context, "wx_app_id"));

        mCallback = callback;

        bitmap = bmp;
        this.type = type;
        getProperThumb(context, bitmap, false);
    }

    /**
     * Returns the thumbnail bytes and, as a side effect, may replace this.bitmap with a smaller
     * copy for the full image.
     */
    private byte[] bmpToByteArray(Bitmap bitmap, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Tries PNG at quality 100, then JPEG at 100, then JPEG at 50, keeping the first encoding
        // of at most 32768 bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        Logger.logError("WeChatShareManager" + "bitmap size = " + output.toByteArray().length);

        boolean finish = false;
        if (output.toByteArray().length > MAX_THUMB_SIZE) {
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            if (output.toByteArray().length > MAX_THUMB_SIZE) {
                output.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
                if (output.toByteArray().length > MAX_THUMB_SIZE) {
                    finish = true;
                }
            }
        }

        // Shrinks by divisors 2, 3, 4 and so on. A 1000×800 bitmap becomes 500×400, then 333×266,
        // then 250×200, each JPEG at quality 50, until the output fits.
        if (finish) {
            float times = 2.0f;
            while (output.toByteArray().length > MAX_THUMB_SIZE) {
                output.reset();
                Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()/times), (int) (bitmap.getHeight()/times), true);
                compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
                times += 1.0f;
                compressedBitmap.recycle();
                Logger.logError("WeChatShareManager" + "length = " + output.toByteArray().length);
            }
        }

        // The full image is checked on its own: JPEG at 100 first, then downscaling by 2, 3 and so
        // on at quality 50. The first scaled bitmap that fits in 800 KB becomes this.bitmap, and
        // larger ones are recycled.
        ByteArrayOutputStream output2 = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output2);

        float times = 2.0f;
        while (output2.toByteArray().length > MAX_BITMAP_SIZE) {
            Logger.logError("WeChatShareManager bitmap scaled times = " + times);
            output2.reset();
            Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()/times), (int) (bitmap.getHeight()/times), true);
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, output2);
            times += 1.0f;
            if (output2.toByteArray().length > MAX_BITMAP_SIZE) {
                compressedBitmap.recycle();
            } else {
                this.bitmap = compressedBitmap;
                break;
            }
        }

        // Only the parameter bitmap is recycled here, and wxShareImage passes false.
        if (needRecycle) {
            bitmap.recycle();
        }

        // Only the thumbnail stream is returned; output2 serves just to measure the full image.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            output2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
