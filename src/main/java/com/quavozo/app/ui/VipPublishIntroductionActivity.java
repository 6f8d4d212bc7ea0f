/*
 * Shows the VIP house-publishing introduction screen. Its button opens PublishRentHouseNewActivity
 * through that class's open helper with false and 0, and the static open method starts this screen
 * from any Context.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class VipPublishIntroductionActivity extends SupportActivity {
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_vip_publish_introduction);
        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("VIP会员发房");
        findViewByID(R.id.publishBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishRentHouseNewActivity.open(VipPublishIntroductionActivity.this, false, 0);
            }
        });
    }
    /**
     * Builds an explicit intent with no extras, so the screen needs no input.
     */
    public static void open(Context context) {
        Intent i = new Intent(context, VipPublishIntroductionActivity.class);
        context.startActivity(i);
    }
}
