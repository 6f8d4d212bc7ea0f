/*
 * Shows the income records for one purchase: open() puts the buy id into an Intent extra, and
 * onCreateSupport reads it back and passes it to a RentMoneyIncomeManager, which loads the first
 * page.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavozo.app.R;
import com.quavozo.app.util.api.RentMoneyIncomeManager;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 收益记录列表页
 */
public class UserRentMoneyIncomeListActivity extends SupportActivity {

    private String mBuyId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_rental_treasure_list);

        new SupportBar(this).getTitle().setText("收益记录");
        // The key must match the one written in open(); if the activity is started without it,
        // getStringExtra returns null and the manager gets a null id.
        mBuyId = getIntent().getStringExtra("extra_rent_money_buy_id");
        new RentMoneyIncomeManager(this, mBuyId).loadFirstPage();
    }

    public static void open(SupportActivity activity, String buyId) {
        Intent intent = new Intent(activity, UserRentMoneyIncomeListActivity.class);
        intent.putExtra("extra_rent_money_buy_id", buyId);
        activity.startActivity(intent);
    }
}
