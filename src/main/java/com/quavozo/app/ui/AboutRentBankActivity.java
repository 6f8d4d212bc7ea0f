/*
 * Shows a static info screen: a title bar with a fixed title above a text view filled from a
 * string resource.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class AboutRentBankActivity extends SupportActivity{
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.about_rent_bank_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("关于租房银行");
        TextView itemTitle = (TextView)findViewByID(R.id.text2P2);
       String text1 = getResources().getString(R.string.text_content_1_2);
        // Html.fromHtml turns the resource's markup into styled text, so tags in text_content_1_2
        // render instead of appearing literally.
        itemTitle.setText(Html.fromHtml(text1));

    }
    private SupportBar mSupportBar;
}
