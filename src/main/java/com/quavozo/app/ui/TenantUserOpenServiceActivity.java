/*
 * Displays the service-selection screen that the tenant service list opens from its open-service
 * button. It sets the activity_user_open_service layout and titles the bar "选择服务". It then looks
 * up the rental-security, signing and house-viewing entries and registers a separate click
 * listener on each.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class TenantUserOpenServiceActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private View mServiceSecurity;
    private View mServiceSigning;
    private View mServiceLookHouse;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // The superclass setup runs before the layout is set, and the views are only looked up
        // after setContentView, since findViewByID needs the inflated layout.
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_open_service);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择服务");

        mServiceSecurity = findViewByID(R.id.serviceSecurity);
        mServiceSigning = findViewByID(R.id.serviceSigning);
        mServiceLookHouse = findViewByID(R.id.lookHouse);
        mServiceSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 租房保服务
            }
        });
        mServiceLookHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 带看服务
            }
        });
        mServiceSigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 签约服务
            }
        });
    }
}
