/*
 * Shows the user agreement page in a WebView over a translucent backdrop and turns the page's
 * navigation into agreement outcomes. createView inflates the layout and injects the mapped views,
 * then initWebView configures the WebView, installs its clients and loads the agreement URL. URLs
 * containing "cancel", "agree", or both "close" and "item" lead to one of three outcomes: a login
 * failure plus finishing the activity; saving the agreement flag and time, then opening the login
 * fragment; or closing this fragment. Failed loads go through showLoadError, which uses the
 * errorShown flag to escalate from a reload button to a dialog. The onlyShow flag, read from the
 * arguments in initData, changes what is loaded, whether failures are reported and whether back is
 * allowed.
 */
package com.tortatix.easdk_lib.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_lib.SdkSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户协议
 */
public class FragmentUserAgreement extends BaseFragment {


    /**
     * 用户协议WebView相关成员变量
     */
    @ViewMapping(str_ID = "ea_fragment_user_agreement_webview", type = "id")
    private WebView webView;
    /**
     * Made visible in onPageStarted and hidden in onPageFinished; its value follows
     * onProgressChanged.
     */
    @ViewMapping(str_ID = "ea_webview_progressbar", type = "id")
    private ProgressBar progressBar;
    /**
     * Made visible by the first load failure in showLoadError; tapping it hides it again.
     */
    @ViewMapping(str_ID = "ea_agreement_reload_btn", type = "id")
    private Button reloadButton;

    /**
     * 页面根布局
     */
    private RelativeLayout rootLayout;

    private WebSettings webSettings;

    /**
     * 标记是否加载失败过一次
     */
    private boolean errorShown = false;
    /**
     * 标识是否仅查看协议
     */
    private boolean onlyShow;

    /**
     * Without arguments onlyShow stays false, so the page runs the full flow in which the user
     * must agree or cancel.
     */
    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            onlyShow = bundle.getBoolean("extra_only_show");
        }
    }

    @Override
    protected View createView(View parent) {
        // Black at alpha 150 of 255 (about 59% opacity), so the screen behind stays dimly visible
        // around the agreement.
        setBackgroundColor(Color.argb(150, 0, 0, 0));
        rootLayout = (RelativeLayout) context.getLayoutInflater().inflate(
                Prefs.getLayoutId(context, "ea_fragment_user_agreement"), null);
        // Must come after inflation and before initWebView, which dereferences the @ViewMapping
        // fields; reversing the order leaves them null.
        ViewInjector.inject(this, rootLayout);
        initWebView();
        return rootLayout;
    }

    private void initWebView() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In view-only mode a tap only hides the button and nothing is reloaded.
                if (!onlyShow) {
                    webView.loadUrl(AppInfo.getAgreementUrl(context));
                }
                reloadButton.setVisibility(View.GONE);
            }
        });
        webSettings = webView.getSettings();
        // 标识webview放大缩小属性
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true); // 加载图片
        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSavePassword(false);
        // 不保存表单数据
        webSettings.setSaveFormData(false);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不启用DOM存储
        webSettings.setDomStorageEnabled(false);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Drives the progress bar, reports failed loads and maps keyword URLs to agreement
        // actions.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.logDebug("FragmentUserAgreement" + "onLoadResource  =  " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Handles connection-level failures that have no HTTP status; HTTP status errors
            // arrive in onReceivedHttpError instead.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.logError("FragmentUserAgreement" + "onReceivedError  =  " + errorCode + "   " + description + "   " + failingUrl);
                showLoadError();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Logger.logDebug("FragmentUserAgreement" + "onReceivedHttpAuthRequest  =  " + host + "   " + realm + "   ");
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            // Fires for any resource with an HTTP error status, including subresources. Only the
            // page's own failure counts as a load failure, not a missing image.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Logger.logError("FragmentUserAgreement" + "onReceivedHttpError");
                if (request.isForMainFrame()) {
                    showLoadError();
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Cancelling aborts the load, and showLoadError is not called, so a certificate error
            // brings up neither the reload button nor the dialog.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                handler.cancel();
            }

            // The same keyword matching as shouldOverrideUrlLoading, applied only to a page the
            // user opens with a tap, such as a form sent by POST, which shouldOverrideUrlLoading
            // never sees; page resources and the pages loaded here do not count. This runs on a
            // WebView thread, so the outcome is handed to the UI thread. Keywords match anywhere
            // in the URL, and "cancel" is tested first, so a URL containing both words counts as a
            // cancel. Returning the default response lets the request itself still load.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
                Logger.logDebug("FragmentUserAgreement" + "重新复写的url = " + request.getUrl());
                if (!request.isForMainFrame() || !request.hasGesture()) {
                    return super.shouldInterceptRequest(view, request);
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request.getUrl().toString().contains("cancel")) {
                            // 标识取消协议
                            Logger.logDebug("FragmentUserAgreement" + " 取消协议 ");
                            if (SdkSession.getInstance().getLoginCallback() != null)
                                SdkSession.getInstance().getLoginCallback().onLoginFail();
                            finishActivity();
                        } else if (request.getUrl().toString().contains("agree")) {
                            // 标识同意协议
                            Logger.logDebug("FragmentUserAgreement" + " 同意协议 " + (Looper.myLooper() == Looper.getMainLooper()));
                            // 如果是同意协议，需要更新协议显示标识
                            AppInfo.setAgreementShow(getActivity(), false);
                            saveAgreeTime();
                            // 进入登录页面
                            startFragmentWithMode(FragmentStartLogin.class, null, 1);
                        } else if (request.getUrl().toString().contains("close") && request.getUrl().toString().contains("item")) {
                            // 关闭子fragment
                            closeFragment();
                        }
                    }
                });
                return super.shouldInterceptRequest(view, request);
            }

            // Returns true for every URL, so the WebView never navigates on its own. Keyword URLs
            // become actions and all others are loaded explicitly in this WebView. Example:
            // ".../page?agree=1" takes the agree branch, while ".../close" without "item" is
            // simply loaded.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 标识webview重写URL加载方式
                Logger.logDebug("FragmentUserAgreement" + "shouldOverrideUrlLoading url = " + url);
                // Order matters: "cancel" is tested first, so a URL such as ".../agree?cancel=1"
                // is treated as a cancel.
                if (url.contains("cancel")) {
                    // 标识取消协议
                    Logger.logDebug("FragmentUserAgreement" + " 取消协议 ");
                    // A login failure is reported only if a login callback is registered, but the
                    // activity is finished either way.
                    if (SdkSession.getInstance().getLoginCallback() != null)
                        SdkSession.getInstance().getLoginCallback().onLoginFail();
                    finishActivity();
                } else if (url.contains("agree")) {
                    // 标识同意协议
                    Logger.logDebug("FragmentUserAgreement" + " 同意协议 " + (Looper.myLooper() == Looper.getMainLooper()));
                    // 协议显示标识为false
                    AppInfo.setAgreementShow(getActivity(), false);
                    // 记录同意协议的时间
                    saveAgreeTime();
                    // 进入登录页面
                    startFragmentWithMode(FragmentStartLogin.class, null, 1);
                } else if (url.contains("close") && url.contains("item")) {
                    // 关闭子fragment
                    closeFragment();
                } else {
                    // Keeps ordinary links inside this WebView instead of handing them to another
                    // app.
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // Feeds the progress bar and inspects page titles for error pages.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                Logger.logDebug("onReceivedIcon  =  " + icon);
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger.logDebug("onReceivedTitle  =  " + title);
                if (!TextUtils.isEmpty(title)) {
                    // A title such as "404 Not Found" clears the back history and the cache,
                    // including disk files. Any non-empty title skips the super call, which is
                    // reached only for an empty title.
                    if (title.contains("400") || title.contains("404") || title.contains("502")) {
                        webView.clearHistory();
                        webView.clearCache(true);
                    }
                } else {
                    super.onReceivedTitle(view, title);
                }
            }
        });
        if (onlyShow) {
            // View-only mode adds the "type=setpage" query to the agreement URL, and neither
            // reload nor failure handling applies.
            webView.loadUrl(AppInfo.getAgreementUrl(context) + "?type=setpage");
            Logger.logDebug("FragmentUserAgreement" + "agree time = " + AppInfo.getAgreeTime(getActivity()));
            // The stored time is empty until the user has agreed once, so the reminder dialog
            // appears only after an earlier agreement. The saved time string is inserted into the
            // localized message.
            if (!TextUtils.isEmpty(AppInfo.getAgreeTime(getActivity()))) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(Prefs.getString(getActivity(), "ea_lib_alert_title"))
                        .setMessage(
                                String.format(Locale.getDefault(), Prefs.getString(getActivity(), "ea_lib_agree_watch_alert_text"),
                                        AppInfo.getAgreeTime(getActivity())))
                        .setPositiveButton(Prefs.getString(getActivity(), "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                            // The button only dismisses the dialog; setCancelable(false) means
                            // tapping it is the only way to close it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false).show();
            }
        } else {
            webView.loadUrl(AppInfo.getAgreementUrl(context));
        }
    }

    /**
     * 记录同意协议的时间
     */
    private void saveAgreeTime() {
        // Local time in the default locale; the string saved here is what the view-only dialog
        // later shows.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String agreeTime = formatter.format(new Date(System.currentTimeMillis()));
        // Stored together with the cleared show flag, this records the agreement.
        AppInfo.setAgreeTime(getActivity(), agreeTime);
        // Formats the clock a second time, so the logged value can differ slightly from the saved
        // one.
        Logger.logDebug("FragmentUserAgreement" + "agree time = "
                + formatter.format(new Date(System.currentTimeMillis())));
    }

    /**
     * 协议页面加载失败的处理：第一次显示重新加载按钮，之后弹窗提示
     */
    private void showLoadError() {
        // View-only mode ignores failures, so neither the button nor the dialog appears.
        if (onlyShow) {
            return;
        }
        // The first failure shows the reload button and sets errorShown. Nothing resets the flag,
        // so every later failure opens the dialog, even after a reload that succeeded.
        if (!errorShown) {
            reloadButton.setVisibility(View.VISIBLE);
            errorShown = true;
        } else {
            // The dialog offers retry (reload), skip (go to login) and cancel (report login
            // failure and finish).
            new AlertDialog.Builder(getActivity())
                    .setMessage(Prefs.getString(getActivity(), "ea_lib_agreement_load_fail"))
                    .setPositiveButton(Prefs.getString(getActivity(), "ea_lib_agreement_retry"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The reload button's visibility is left as it is.
                            webView.loadUrl(AppInfo.getAgreementUrl(context));
                        }
                    })
                    .setNeutralButton(Prefs.getString(getActivity(), "ea_lib_agreement_skip"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 加载失败后点击跳过的处理
                            startFragmentWithMode(FragmentStartLogin.class, null, 1);
                        }
                    }).setNegativeButton(Prefs.getString(getActivity(), "ea_lib_alert_cancel_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (SdkSession.getInstance().getLoginCallback() != null)
                                SdkSession.getInstance().getLoginCallback().onLoginFail();
                            finishActivity();
                        }
                    }).show();
        }
    }

    /**
     * Back is ignored unless in view-only mode, so during the agreement flow the page or the
     * failure dialog is the only way out.
     */
    @Override
    public void onBackPressed() {
        if (onlyShow) {
            super.onBackPressed();
        }
    }

}
