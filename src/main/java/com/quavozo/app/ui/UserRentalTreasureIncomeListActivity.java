/*
 * Shows the income records for one rental treasure entry, chosen by a type and a period id passed
 * as intent extras. The static open method starts it with the same extra keys that onCreateSupport
 * reads.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavozo.app.R;
import com.quavozo.app.util.api.UserRentalTreasureIncomeManager;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class UserRentalTreasureIncomeListActivity extends SupportActivity {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_rental_treasure_list);
        SupportBar bar = new SupportBar(this);
        bar.getTitle().setText("收益记录");
        // If either extra is missing, it defaults to 0.
        int type = getIntent().getIntExtra("extra_user_rental_treasure_type", 0);
        int periodId = getIntent().getIntExtra("extra_user_rental_treasure_periodid", 0);
        // The manager takes strings, so a type of 2 and a periodId of 15 are passed as "2" and
        // "15".
        UserRentalTreasureIncomeManager manager = new UserRentalTreasureIncomeManager(this, periodId + "", type + "");
        manager.loadFirstPage();
    }

    /**
     * The extra keys here must match the ones read in onCreateSupport, or both values fall back to
     * 0.
     */
    public static void open(SupportActivity activity, int type,int periodId) {
        Intent intent = new Intent(activity, UserRentalTreasureIncomeListActivity.class);
        intent.putExtra("extra_user_rental_treasure_type", type);
        intent.putExtra("extra_user_rental_treasure_periodid", periodId);
        activity.startActivity(intent);
    }
}
