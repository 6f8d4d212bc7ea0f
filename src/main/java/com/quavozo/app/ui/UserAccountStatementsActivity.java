/*
 * Shows the account statements screen with three radio tabs, for balance, KB and coupon money.
 * Selecting a tab creates that tab's manager and loads its first page. The balance manager is also
 * loaded once at creation.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.quavozo.app.R;
import com.quavozo.app.util.api.AccountMoneyManager;
import com.quavozo.app.util.api.CouponMoneyManager;
import com.quavozo.app.util.api.KBManager;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 帐户收支明细页
 */
public class UserAccountStatementsActivity extends SupportActivity {


    private SupportBar mSupportBar;
    private RadioGroup mRadioGroup;
    private AccountMoneyManager mAccountMoneyManager;
    private KBManager mKBManager;
    private CouponMoneyManager mCouponMoneyManager;


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_account_statements);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("收支明细");

        mRadioGroup = findViewByID(R.id.radioGroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Check events from any other id are ignored.
                switch (checkedId) {
                    case R.id.radioBtn1:
                        onCheckedYuE();
                        break;
                    case R.id.radioBtn2:
                        onCheckedKB();
                        break;
                    case R.id.radioBtn3:
                        onCheckedCouponMoney();
                        break;
                    default:
                        break;
                }
            }
        });
        // Setting the listener does not fire it, so the balance tab's first page is loaded here
        // directly.
        onCheckedYuE();
    }


    private void onCheckedYuE(){
        // Each selection builds a new manager and replaces the field, so switching back to a tab
        // reloads it from the first page. The same holds for the other two handlers.
        mAccountMoneyManager = new AccountMoneyManager(this);
        mAccountMoneyManager.loadFirstPage();
    }

    private void onCheckedKB(){
        mKBManager = new KBManager(this);
        mKBManager.loadFirstPage();
    }

    private void onCheckedCouponMoney(){
        mCouponMoneyManager = new CouponMoneyManager(this);
        mCouponMoneyManager.loadFirstPage();
    }
}
