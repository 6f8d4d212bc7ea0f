/*
 * Prize-introduction screen: it sets the activity_prize_introduction layout and gives a SupportBar
 * the title "奖品介绍", loading no data and keeping no state.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class OneYuanPrizeIntrodutionActivity extends SupportActivity {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_prize_introduction);
        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("奖品介绍");

    }


}
