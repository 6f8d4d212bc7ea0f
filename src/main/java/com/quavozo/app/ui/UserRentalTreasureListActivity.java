/*
 * Shows the user's own rental treasure list: it sets the shared list layout and title, then builds
 * a UserRentalTreasureManager and loads its first page.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;
import com.quavozo.app.util.api.UserRentalTreasureManager;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 我的家家理财列表
 */
public class UserRentalTreasureListActivity extends SupportActivity {
    /**
     * Unlike the income screen's manager, this one is kept in a public field, so it stays
     * reachable after onCreateSupport returns.
     */
    public UserRentalTreasureManager mUserRentalTreasureManager;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_rental_treasure_list);

        new SupportBar(this).getTitle().setText("我的家家理财");

        mUserRentalTreasureManager = new UserRentalTreasureManager(this);
        mUserRentalTreasureManager.loadFirstPage();
    }
}
