package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;

/**
 * Only shows the activity_fight_rent_mian layout; it binds no views and sets no listeners.
 */
public class FightRentActivity extends SupportActivity {
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_fight_rent_mian);
    }
}
