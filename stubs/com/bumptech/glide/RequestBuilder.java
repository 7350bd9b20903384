// Stand-in of Glide's RequestBuilder, not the real library (see Glide.java): shows the placeholder,
// fetches and decodes the image off the main thread, and shows it (circle-cropped when asked) or
// the error image.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.net.URL;

public class RequestBuilder {
    private final String url;
    private final RequestOptions options = new RequestOptions();

    RequestBuilder(String url) {
        this.url = url;
    }

    public RequestBuilder apply(RequestOptions other) {
        options.merge(other);
        return this;
    }

    /**
     * Unlike Glide, which must be called on the main thread and serves repeat loads from its
     * memory and disk caches, this checks no thread, caches nothing and downloads and decodes
     * every load anew on a thread of its own, with no resizing to the view or lifecycle handling.
     */
    public void into(final ImageView view) {
        if (options.placeholderId != 0) {
            view.setImageResource(options.placeholderId);
        }
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            showError(view);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // shown as the error image below
                }
                final Bitmap loaded = bitmap != null && options.circleCrop ? circle(bitmap) : bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(view.getTag())) {
                            return;
                        }
                        if (loaded != null) {
                            view.setImageBitmap(loaded);
                        } else {
                            showError(view);
                        }
                    }
                });
            }
        }).start();
    }

    private void showError(ImageView view) {
        if (options.errorId != 0) {
            view.setImageResource(options.errorId);
        }
    }

    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
