/*
 * Presents the landlord's service menu. It has four entries, each opening its own screen with a
 * plain startActivity: advertising, house model endorsement, exclusive commission and the landlord
 * helper. Nothing here is started for a result, so onActivityResult only hands off to the
 * superclass.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class LandlordUserOpenServiceActivity extends SupportActivity {

    private SupportBar mSupportBar;

    private View mAddServiceAd;

    private View mAddServiceHouseModel;

    private View mAddServiceExclusive;

    private View mAddServiceSecretary;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Uses the publish-success layout, which has to contain all four addService ids; otherwise
        // findViewById returns null and the setOnClickListener calls below fail.
        setContentView(R.layout.activity_publish_house_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的服务");
        mAddServiceAd = findViewById(R.id.addServiceAd);
        mAddServiceHouseModel = findViewById(R.id.addServiceHouseModel);
        mAddServiceExclusive = findViewById(R.id.addServiceExclusive);
        mAddServiceSecretary = findViewById(R.id.addServiceSecretary);
        // The ad entry picks the house to advertise.
        mAddServiceAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LandlordUserOpenServiceActivity.this, AdRecommendServiceActivity.class));
            }
        });
        mAddServiceHouseModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the house model list.
                Intent intent = new Intent(LandlordUserOpenServiceActivity.this, HouseModelListActivity.class);
                startActivity(intent);
            }
        });
        mAddServiceExclusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exclusive commission screen.
                Intent intent = new Intent(LandlordUserOpenServiceActivity.this, ServiceExclusiveActivity.class);
                startActivity(intent);
            }
        });
        mAddServiceSecretary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts HousingSecretaryActivity without the house id, title or plat flag extras,
                // so its submit button goes through the house picker.
                Intent intent = new Intent(LandlordUserOpenServiceActivity.this, HousingSecretaryActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
