/*
 * Shows a fixed confirmation screen: it sets its layout and a support bar with a success title,
 * and does nothing else.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class OneMoneyPublishHouseSuccessfulActivity extends SupportActivity {

    private SupportBar mSupportBar;
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_money_publish_house_success);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("操作成功");

    }
}
