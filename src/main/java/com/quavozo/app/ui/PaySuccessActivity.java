/*
 * Confirms a completed payment and tells the user how many coins were credited. open() stores the
 * price as a float extra. onCreateSupport runs initView first, because getIntentData writes the
 * amount into tv_send, and then wires the clicks. The landlord-phone button opens
 * TouchLandLordListActivity and closes this screen; the OK button only closes it.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class PaySuccessActivity extends SupportActivity implements View.OnClickListener {

    private SupportBar mSupportBar;
    private TextView tv_other_house;
    private TextView tv_look_landlord_phone;
    private TextView tv_ok;
    private TextView tv_send;
    private float price;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        initView();
        getIntentData();
        setClick();
    }

    private void initView() {
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("支付成功");
        tv_other_house = (TextView) findViewByID(R.id.tv_other_house);
        tv_look_landlord_phone = (TextView) findViewByID(R.id.tv_look_landlord_phone);
        tv_ok = (TextView) findViewByID(R.id.tv_ok);
        tv_send = (TextView) findViewByID(R.id.tv_send);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 5 when the extra is absent.
            price = intent.getFloatExtra(EXTRA_HOUSE_LIST_KEYWORD, 5);
            // Removes a trailing ".0" so whole amounts read as integers: 10.0f gives "10", while
            // 2.5f stays "2.5".
            String s = Float.toString(price).replaceAll("\\.0$", "");
            tv_send.setText("您获赠" + s + "个快币，已经充到您的账户中请查收");
        }
    }

    private void setClick() {
        tv_other_house.setOnClickListener(this);
        tv_look_landlord_phone.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_look_landlord_phone:
                // Passes 1 to TouchLandLordListActivity.open, then finishes so that going back
                // does not return to this screen.
                TouchLandLordListActivity.open(getContext(), 1);
                finish();
                break;
            case R.id.tv_ok:
                finish();
                break;

        }
    }

    /**
     * Key shared by open() and getIntentData(); both must use it for the price to arrive.
     */
    private static final String EXTRA_HOUSE_LIST_KEYWORD = "extra_house_list_keyword";

    public static void open(Activity activity, float price) {
        Intent intent = new Intent(activity, PaySuccessActivity.class);
        intent.putExtra(EXTRA_HOUSE_LIST_KEYWORD, price);
        activity.startActivity(intent);
    }
}
