/*
 * Shows the "publish succeeded" screen under a titled bar; open() starts it from any context with
 * no extras and no result.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class ShortRentPublishHouseSuccessfulActivity extends SupportActivity {
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_short_rent_publish_success);
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("发布成功");
        findViewByID(R.id.selectBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Needs no data: the screen reads nothing from its intent.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, ShortRentPublishHouseSuccessfulActivity.class));
    }
}
