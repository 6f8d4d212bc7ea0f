/*
 * Screen with a fixed title bar over a WebView that loads the page at Constant.SERVICE_BARGIN when
 * the activity is created.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.Constant;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class AddEntrusProtocolActivity extends SupportActivity{


    private SupportBar mSupportBar;
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_add_entrus_protocol);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("独家委托申请规则");
        mWebView =  (WebView)findViewByID(R.id.webView);
        // The address is read each time the screen is created, and no WebView settings are changed
        // before loading.
        mWebView.loadUrl(Constant.SERVICE_BARGIN);

    }

    private WebView mWebView;

}
