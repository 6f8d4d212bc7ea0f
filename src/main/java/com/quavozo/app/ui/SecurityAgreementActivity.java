/*
 * Shows the deposit protection agreement as a web page inside a WebView, with the title set in
 * code. The page address is the base address from Host with a fixed path appended. The submit
 * button only closes the screen and records no acceptance.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.quavozo.app.Host;
import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class SecurityAgreementActivity extends SupportActivity {

    private View mSumbit;
    private SupportBar mSupportBar;
    private WebView mWebView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_security_agreement);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("押金保障协议");

        mSumbit = findViewById(R.id.submit);
        mWebView = findViewByID(R.id.webView);
        // The agreement page is loaded over plain HTTP from the server's base address (Host).
        mWebView.loadUrl(Host.getPHPAddress() + "mhtml/zf.html");

        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
