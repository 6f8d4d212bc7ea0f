/*
 * Hosts three membership equity fragments in one container, chosen by a radio group, with a
 * title-bar button that opens the shopping-card screen. onCreateSupport must run in order:
 * initListContent registers the radio listener and builds the fragment list before getIntentData
 * checks the initial radio button, because checking it fires the listener that calls switchPage.
 * The radio index comes from the "1" intent extra set by open(Context, int).
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;

import java.util.ArrayList;

import support.vx.app.SupportBar;

public class MyVipCertificateActivity extends BaseActivity {
    private MainData mData = (MainData) MainData.getInstance();

    private RadioGroup mRadioGroup;
    private RadioButton mKyjVip;
    private RadioButton mSuperVip;
    private RadioButton mDiamondVip;
    private ArrayList<Fragment> mFragmentList;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_my_vip_certificate);
        initTitle();
        initListContent();
        getIntentData();
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("我的会员");
        // The title bar's changePassword view is reused as a two-line button opening
        // UserVipVouchersActivity.
        TextView changePassword = (TextView) supportBar.getView().findViewById(R.id.changePassword);
        changePassword.setSingleLine(false);
        changePassword.setText("我的\n购物卡");
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyVipCertificateActivity.this, UserVipVouchersActivity.class));
            }
        });
    }

    private void getIntentData() {
        // Index of the radio child to check first; 0 when the extra is absent.
        int type = getIntent().getIntExtra("1", 0);
        if (mData.getUserData().isUserLogin()) {
            if(mData.getUserData().getLoginUser(false).isSuperVip()){
                mSuperVip.setVisibility(View.VISIBLE);
            }
            if(mData.getUserData().getLoginUser(false).isSuperVip){
                mKyjVip.setVisibility(View.VISIBLE);
            }
            // The whole radio group is hidden when either of these two buttons is still GONE after
            // the checks.
            if (mSuperVip.getVisibility() == View.GONE || mKyjVip.getVisibility() == View.GONE) {
                mRadioGroup.setVisibility(View.GONE);
            }
        }
        ((RadioButton) mRadioGroup.getChildAt(type)).setChecked(true);
    }

    private void initListContent() {
        mRadioGroup = (RadioGroup) findViewByID(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio id to a position in mFragmentList, whose order is set in
                // initPageData.
                switch (checkedId) {
                    case R.id.rb_vip_virtual_equity:
                        switchPage(0);
                        break;
                    case R.id.rb_landlord_virtual_equity:
                        switchPage(1);
                        break;
                    case R.id.rb_diamond_vip_virtual_equity:
                        switchPage(2);
                        break;
                }
            }
        });

        initPageData();
    }

    private void initPageData() {
        mDiamondVip = (RadioButton) findViewByID(R.id.rb_diamond_vip_virtual_equity);
        mSuperVip = (RadioButton) findViewByID(R.id.rb_vip_virtual_equity);
        mKyjVip = (RadioButton) findViewByID(R.id.rb_landlord_virtual_equity);
        Fragment ing = new MyVipVirtualEquityFragment();
        Fragment diamond = new MyDiamondVipVirtualEquityFragment();
        Fragment kyjMember = new MykyjVipFragment();
        // Order matters: index 0 is the VIP fragment, 1 the kyj fragment and 2 the diamond
        // fragment, matching switchPage's positions.
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(ing);
        mFragmentList.add(kyjMember);
        mFragmentList.add(diamond);
    }

    private void switchPage(int position) {
        FragmentManager fm = getSupportFragmentManager();
        // replace swaps whatever fragment is in content_ll; commitAllowingStateLoss lets the
        // commit run even after state has been saved.
        fm.beginTransaction().replace(R.id.content_ll, mFragmentList.get(position)).commitAllowingStateLoss();
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, MyVipCertificateActivity.class));
    }

    public static void open(Context context, int type) {
        Intent intent = new Intent(context, MyVipCertificateActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task, and type selects which
        // radio child starts checked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("1", type);
        context.startActivity(intent);
    }
}
