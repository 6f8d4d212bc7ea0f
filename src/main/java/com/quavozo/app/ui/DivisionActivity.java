package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.app.MainData;
import com.quavozo.app.R;

import support.vx.app.SupportActivity;

/**
 * The launcher: opens the tenant or the landlord main screen by the chosen view mode and, with no
 * mode chosen yet, lets the user pick one of the two.
 */
public class DivisionActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Once a mode is stored the picker is skipped. Returning before setContentView means it
        // never draws.
        if (mData.getViewModeSelected() != MainData.VIEW_MODE_NONE) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_division);
        findViewByID(R.id.divisionTenant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is stored before openMain, because openMain reads it back to choose the
                // screen.
                mData.setViewMode(MainData.VIEW_MODE_TENANT);
                openMain();
            }
        });
        findViewByID(R.id.divisionLandlord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mData.setViewMode(MainData.VIEW_MODE_LANDLORD);
                openMain();
            }
        });
    }

    private void openMain() {
        // Any mode other than landlord, tenant included, opens the tenant main screen.
        boolean landlord = mData.getViewModeSelected() == MainData.VIEW_MODE_LANDLORD;
        startActivity(new Intent(this, landlord ? LandlordMainActivity.class : TenantMainActivity.class));
        // This activity finishes so that Back from the main screen does not return here.
        finish();
    }
}
