/*
 * Shows a fixed success screen: it sets the layout and the title bar text, takes no intent data
 * and wires no actions.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class PublishRentPictrueHouseSuccessfulActivity extends SupportActivity {

    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_publish_rent_picture_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("发布成功");
    }


}
