/*
 * Static screen that shows the rich_insurance layout under a titled support bar and has no other
 * behavior.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;

import support.vx.app.SupportBar;

public class RichInsuranceActivity  extends BaseActivity{

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
       setContentView(R.layout.rich_insurance);
        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.rich_info_Insurance));
    }
}
