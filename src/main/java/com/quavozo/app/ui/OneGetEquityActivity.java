/*
 * A screen that only inflates its layout; open starts it from any Context with an Intent that
 * carries no extras.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;

public class OneGetEquityActivity extends SupportActivity{
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_get_equity_new);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, OneGetEquityActivity.class);
        context.startActivity(intent);
    }
}
