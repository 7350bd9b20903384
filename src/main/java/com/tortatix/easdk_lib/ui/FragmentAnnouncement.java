/*
 * Shows an announcement page in a WebView. createView initializes the base state, inflates the
 * layout and injects the WebView field. It then configures the view and loads the URL returned by
 * AppInfo. initData does nothing, so all the work happens while the view is being created.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ViewInjector;

public class FragmentAnnouncement extends BaseFragment
{
    @ViewMapping(str_ID = "ea_fragment_announcement_webview", type = "id")
    private WebView webView;
    private WebSettings webSettings;
    private LinearLayout rootLayout;

    private void configureWebView()
    {
        // Zoom is turned off, and the overview mode plus wide viewport settings fit the page to
        // the view width. JavaScript is turned on, while DOM storage, saved passwords and saved
        // form data are turned off.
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
        // LOAD_NO_CACHE makes every load fetch the page again rather than use cached content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The URL is written at error level, so it appears even where debug output is filtered.
        Logger.logError(AppInfo.getAnnouncementUrl(activity));
        webView.loadUrl(AppInfo.getAnnouncementUrl(activity));
    }

    @Override
    protected View createView(View contentView)
    {
        // initBase runs before inflation.
        initBase();
        rootLayout = (LinearLayout) activity.getLayoutInflater().inflate(Prefs.getLayoutId(activity, "ea_fragment_announcement"), null);
        // Injection fills webView, and configureWebView dereferences it right after, so the two
        // calls must stay in this order.
        ViewInjector.inject(this, rootLayout);
        configureWebView();
        return rootLayout;
    }

    @Override
    protected void initData()
    {

    }
}
