/*
 * Only sets activity_land_money_main as the content view after the base class setup and adds
 * nothing else.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;

/**
 * 我的地产金
 */
public class LandMoneyMyLandMoneyActivity extends SupportActivity {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_land_money_main);
    }

}
