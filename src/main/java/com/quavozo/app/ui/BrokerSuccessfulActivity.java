/*
 * Shows the payment-success screen. It takes the House that open placed in MainData's temporary
 * memory, keyed to the intent under "house". Continue reopens the broker list for that house and
 * finishes this screen. The other button opens UserBrokerRentActivity with 1.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class BrokerSuccessfulActivity extends SupportActivity{
    private View mContinueBtn;
    private View mSelectBtn;
    private MainData mData = (MainData) MainData.getInstance();
    private House mHouse;
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The house is removed from the temporary store, not just read, and can be null.
        mHouse = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
        setContentView(R.layout.activity_broker_successful);
        SupportBar sb = new SupportBar(this);
        sb.getTitle().setText("支付成功");
        mContinueBtn = findViewById(R.id.continueBtn);
        // hired from the house preview (SelectBrokerActivity) no house comes along: nothing to continue with
        mContinueBtn.setVisibility(mHouse == null ? View.GONE : View.VISIBLE);
        mSelectBtn = findViewById(R.id.selectBtn);

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The continue button is hidden when mHouse is null, so this click only runs with
                // a house. The house's propertyType string is parsed to an int for the broker
                // list.
                BrokerListNewActivity.open4Detail(BrokerSuccessfulActivity.this, mHouse.villageId, mHouse.houseId,mHouse.businessId,Integer.parseInt(mHouse.propertyType), mHouse);
                finish();
            }
        });
        mSelectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserBrokerRentActivity.open(getContext(), 1);
            }
        });
    }
    /**
     * The house is attached to the intent through MainData's temporary memory rather than as an
     * intent extra, and onCreateSupport removes it under the same "house" key.
     */
    public static void open(Context context, House house) {
        Intent it = new Intent(context, BrokerSuccessfulActivity.class);
        MainData data = (MainData) MainData.getInstance();
        data.getTmpMemoryData().putIntentObject(it, "house", house);
        context.startActivity(it);
    }
}
