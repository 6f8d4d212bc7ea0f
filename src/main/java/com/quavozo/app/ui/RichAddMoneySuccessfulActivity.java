/*
 * Confirmation screen after a transfer that shows the amount text passed as extra_recharge_money.
 * The bar's back control and system back open RichAccountActivity. The button opens
 * RichUserRecordListActivity with type 1. Each of these exits finishes this screen.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.util.EncryptedDialogUtils;

import support.vx.app.SupportBar;

public class RichAddMoneySuccessfulActivity extends BaseActivity{
    private MainData mData = (MainData) MainData.getInstance();

    private String mRechargeMoney;
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Read before the layout is set; initView puts it into the confirmation message.
        mRechargeMoney = getIntent().getStringExtra("extra_recharge_money");
        setContentView(R.layout.rich_add_money_successful);

        EncryptedDialogUtils.getUserIsEncrypted(this);

        initView();
    }

    private void initView() {
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("转入成功");
        mSupportBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RichAddMoneySuccessfulActivity.this, RichAccountActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView rechargeInfoText = (TextView) findViewByID(R.id.rechargeInfoText);
        rechargeInfoText.setText("转入成功"+mRechargeMoney+"元");


        findViewByID(R.id.submitInfoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the record list on its first tab.
                RichUserRecordListActivity.open(RichAddMoneySuccessfulActivity.this,1);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RichAccountActivity is started before super finishes this screen, so back lands on the
        // account page.
        Intent intent = new Intent(this, RichAccountActivity.class);
        startActivity(intent);

        super.onBackPressed();
    }
}
