package com.tortatix.easdk_pay.tw_official_pay;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.ui.BaseActivity;

/**
 * The TW official web pay page: shows the pay site (string ea_pay_web_url) for the order handed
 * in the extras, which go to the page as query parameters of the same names. The page itself
 * takes the payment; no result comes back to the game here.
 */
public class ActivityPayWeb extends BaseActivity {
    private static final String[] ORDER_KEYS = {"playerId", "productId", "orderNum", "serverId", "roleId", "goodsType", "loginType"};
    private Intent startIntent;

    @Override
    protected void handleIntent(Intent intent) {
        startIntent = intent;
    }

    @Override
    protected void initView() {
        setContentView(Prefs.getLayoutId(this, "ea_activity_pay_web"));
        WebView webView = findViewById(Prefs.getId(this, "ea_pay_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Uri.Builder page = Uri.parse(Prefs.getString(this, "ea_pay_web_url")).buildUpon();
        for (String key : ORDER_KEYS) {
            String value = startIntent.getStringExtra(key);
            page.appendQueryParameter(key, value == null ? "" : value);
        }
        webView.loadUrl(page.build().toString());
    }
}
