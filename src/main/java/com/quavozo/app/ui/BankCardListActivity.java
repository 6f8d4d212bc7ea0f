/*
 * Shows the bank card management screen. It sets the layout and the title, and its add button
 * opens the add/edit screen. Each time the screen resumes, it asks BankCardManager to load the
 * first page.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.app.R;
import com.quavozo.app.util.api.BankCardManager;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class BankCardListActivity extends SupportActivity {
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_bankcard_list);
        SupportBar bar = new SupportBar(this);
        bar.getTitle().setText("银行卡管理");

        findViewByID(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BankCardAddOrEditActivity.open(BankCardListActivity.this, null, false);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume rather than onCreate, the first-page load repeats after
        // each return to this screen, such as from the add screen.
        new BankCardManager(this).loadFirstPage();
    }

    /**
     * The list is started for a result, so the caller receives onActivityResult with this request
     * code; this class sets no result itself.
     */
    public static void open(SupportActivity activity, int resquestCode) {
        activity.startActivityForResult(new Intent(activity, BankCardListActivity.class), resquestCode);
    }
}
