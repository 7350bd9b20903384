/*
 * A dialog that the user cannot cancel, with a 0 to 100 horizontal bar and a size line. init posts
 * to the main looper to store the total and write the first text, and update then sets the bar
 * percent and rewrites the line with that stored total.
 */
package com.tortatix.easdk_base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress of the update download: a bar and "downloaded / total MB". init may be called from
 * the download thread; the views are changed on the main thread.
 */
public class DownloadApkDialog extends Dialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView sizeText;
    /**
     * Empty until the runnable posted by init has run, so an update before that shows an empty
     * total.
     */
    private String totalMB = "";

    public DownloadApkDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        sizeText = new TextView(context);
        layout.addView(progressBar);
        layout.addView(sizeText);
        setContentView(layout);
    }

    public void init(final String downloadedMB, final String totalMB) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadApkDialog.this.totalMB = totalMB;
                sizeText.setText(downloadedMB + " MB / " + totalMB + " MB");
            }
        });
    }

    /**
     * percent is on the 0 to 100 scale set by setMax: 12.5 MB of 50 MB is 25.
     */
    public void update(int percent, String downloadedMB) {
        progressBar.setProgress(percent);
        sizeText.setText(downloadedMB + " MB / " + totalMB + " MB");
    }
}
