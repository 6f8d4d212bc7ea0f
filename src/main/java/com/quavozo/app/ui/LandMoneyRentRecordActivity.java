/*
 * Sets the layout and the support bar title for the received-rent record screen; any list content
 * comes from the layout, not from code here.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class LandMoneyRentRecordActivity extends SupportActivity {
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_land_money_rent_record);
        SupportBar supportBar = new SupportBar(this);
        TextView textView = supportBar.getTitle();
        textView.setText("收到房租记录");

    }
}
