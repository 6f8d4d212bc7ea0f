/*
 * Confirms a submitted withdrawal and tells the user when to expect the money. open writes the
 * bank-card flag into the intent, and onCreateSupport reads it back to choose one of two arrival
 * messages. The OK button closes the screen.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 转出（提现）申请成功。Opened by the withdraw screens after the server accepts the request; the
 * flag tells whether the money goes to a bank card (slower) or elsewhere.
 */
public class WithdrawSuccessfulActivity extends SupportActivity {

    public static void open(Context context, boolean toBankCard) {
        Intent intent = new Intent(context, WithdrawSuccessfulActivity.class);
        intent.putExtra("extra_withdraw_to_bank_card", toBankCard);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_withdraw_successful);
        new SupportBar(this).getTitle().setText("转出成功");
        // The default false means an intent without the flag shows the 24-hour message, the same
        // as a withdrawal that does not go to a bank card.
        boolean toBankCard = getIntent().getBooleanExtra("extra_withdraw_to_bank_card", false);
        TextView info = findViewByID(R.id.withdrawInfoText);
        info.setText(toBankCard ? "转出申请已提交，预计1-3个工作日到账" : "转出申请已提交，预计24小时内到账");
        findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
