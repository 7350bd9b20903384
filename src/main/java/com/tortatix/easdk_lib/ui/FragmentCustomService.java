/*
 * Hosts the web customer-service page in a WebView, with a URL built from the session's player,
 * login and role values. It shows load progress, replaces the page with error text when the main
 * page fails, and uses the page history for the back key. It also passes an image picked through
 * the system chooser to the page's file input. The file flow runs in order: onShowFileChooser
 * stores filePathCallback, openFileChooser starts the chooser with CODE_CHOOSE_IMAGE, and
 * onActivityResult delivers the chosen URIs and clears the callback so the next chooser starts
 * fresh.
 */
package com.tortatix.easdk_lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_lib.SdkSession;

public class FragmentCustomService extends BaseFragment {
    /**
     * Request code that lets onActivityResult recognise the image chooser's result.
     */
    private static final int CODE_CHOOSE_IMAGE = 10009;
    @ViewMapping(type = "id", str_ID = "ea_fragment_custom_service_webview")
    private WebView webView;
    @ViewMapping(type = "id", str_ID = "ea_pay_delete")
    private ImageButton closeButton;
    @ViewMapping(type = "id", str_ID = "ea_webview_progressbar")
    private ProgressBar progressBar;
    @ViewMapping(type = "id", str_ID = "ea_customer_service_error")
    private TextView errorView;
    private WebSettings webSettings;
    private ValueCallback<Uri> uploadCallback;
    /**
     * Set by onShowFileChooser and answered once in onActivityResult. The WebView does not open
     * another chooser until this callback has received a value.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ConstraintLayout rootLayout;

    /**
     * Must run after injection because it uses the mapped views. The page is not cached, DOM
     * storage is off, and passwords and form data are not saved. The URL is loaded before the back
     * and close listeners are attached.
     */
    private void setupWebView() {
        webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is also called for failed subresources such as an image; only a
                // failed page hides the page behind the error text.
                if (request.isForMainFrame()) {
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps followed links inside this WebView instead of handing them to another app.
                // True tells the WebView the link is loaded here, so it is not loaded twice.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 while the page loads, and the bar is hidden again
                // in onPageFinished.
                progressBar.setProgress(newProgress);
            }

            @Override //For Android >= 5.0
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                FragmentCustomService.this.filePathCallback = filePathCallback;
                FragmentCustomService.this.openFileChooser();
                return true;
            }
        });

        // buildServiceUrl reads the player, login and role beans from the session, so all three
        // must be present when this page opens.
        String url = buildServiceUrl();
        Logger.logDebug("FragmentCustomService---custom_service_url: " + url);
        Logger.logError(SdkSession.getInstance().getPlayerBean().toString());
        webView.loadUrl(url);
        setupListeners();
    }

    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so each back press acts once rather than also on
                // release. The first press while the bar shows only hides it and consumes the key.
                // Later presses step back through the page history and show the bar again. At the
                // start of the history the page closes and the key is not consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                                webView.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                                return true;
                            } else if (webView.canGoBack()) {
                                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                                    webView.setClickable(false);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                webView.goBack();
                                return true;
                            }
                            closeFragment();
                            break;
                    }
                }
                return false;
            }
        });
    }

    private String buildServiceUrl() {
        // Values are joined in this fixed order, for example
        // base?gameid=G&playerId=P&userId=U&serverId=S&roleId=R&roleName=N; the role name, which
        // the player chooses, is URL-encoded.
        return AppInfo.getCustomServiceUrl(context) +
                "?gameid=" + Prefs.getString(context, "game_id") +
                "&playerId=" + SdkSession.getInstance().getPlayerBean().getPlayer_id() +
                "&userId=" + SdkSession.getInstance().getCommonLoginBean().getLogin_id() +
                "&serverId=" + SdkSession.getInstance().getRoleInfoBean().getGame_server_id() +
                "&roleId=" + SdkSession.getInstance().getRoleInfoBean().getGame_role_id() +
                "&roleName=" + Uri.encode(SdkSession.getInstance().getRoleInfoBean().getGame_role_name());
    }

    private void openFileChooser() {
        // 创建选择的Action
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // 只显示可打开的文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // 设置条件为图片类型
        intent.setType("image/*");
        // 用startActivityForResult启动选择图片Activity，并设置请求码为CODE_CHOOSE_IMAGE
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), CODE_CHOOSE_IMAGE);
    }

    @Override
    protected View createView(View view) {
        rootLayout = (ConstraintLayout) context.getLayoutInflater().inflate(Prefs.getLayoutId(context, "ea_fragment_custom_service"), null);
        ViewInjector.inject(this, rootLayout);
        setupWebView();
        return rootLayout;
    }

    @Override
    protected void initData() {
    }

    /**
     * Same history-first rule as the key listener, without the progress bar step.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug("requestCode:" + requestCode + " resultCode:" + resultCode);
        if (requestCode == CODE_CHOOSE_IMAGE) {
            if (null != data) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (uploadCallback == null) {
                        return;
                    }
                    Uri result = resultCode != Activity.RESULT_OK ? null : data.getData();
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                    return;
                } else {
                    if (filePathCallback == null) {
                        return;
                    }
                    filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                    return;
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }
            // Cleared after delivery so a stale callback is never answered twice.
            filePathCallback = null;
        }
    }

}
