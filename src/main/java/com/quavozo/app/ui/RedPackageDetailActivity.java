package com.quavozo.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavozo.app.Host;
import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * The red-package activity's page, opened from the red-package list and from a "红包活动"
 * message notice; neither passes anything, so the page is the server's red-package page.
 */
public class RedPackageDetailActivity extends SupportActivity {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_red_package_detail);
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("红包活动");
        WebView webView = findViewByID(R.id.webView);
        // Keeps link taps inside this web view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // The path is appended directly, so the PHP address must end with a slash.
        webView.loadUrl(Host.getPHPAddress() + "page/red_package.html");
    }
}
