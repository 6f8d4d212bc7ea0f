/*
 * Hosts three tab pages in one content area. A radio group picks a page, and switchPage swaps the
 * matching fragment from a fixed list into that area. The title-bar filter button shows only on
 * the first tab and passes its clicks to that tab's fragment. The title bar must be set up first,
 * then the radio listener, then the fragment list, because dirToIng checks the first tab and that
 * check runs the listener. When the user comes back after paying, either through onRestart with a
 * userPayResp of 0 or through a result for request 1003, it opens the success screen for the
 * stored order.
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

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;

import java.util.ArrayList;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

/**
 * Home page of the one-yuan rent section: ongoing, recently published and show-order tabs
 */
public class OneRentHomeActivity extends SupportActivity {


    /**
     * Public, and nothing in this class assigns it; showSuccess does nothing while it is empty.
     */
    public String currentOrderId;

    /**
     * Passed to the success screen along with currentOrderId, but only the order id is checked for
     * emptiness.
     */
    public String currentPeriodId;

    private TextView rightTv;
    private RadioGroup mRadioGroup;
    private ArrayList<Fragment> mFragmentList;
    private MainData mData = (MainData) MainData.getInstance();
    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // initTitle must run before the tabs are set up, because the first-tab check during
        // initListContent calls rightTv.
        setContentView(R.layout.activity_one_rent_home);
        initTitle();
        initListContent();
    }

    private void initListContent() {
        mRadioGroup = ((RadioGroup) findViewByID(R.id.radio_group));

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.one_rent_ing:
                        rightTv.setVisibility(View.VISIBLE);
                        switchPage(0);
                        break;
                    case R.id.one_rent_rent_publish:
                                rightTv.setVisibility(View.GONE);
                        switchPage(1);
                        break;
                    case R.id.one_rent_show_order:
                                rightTv.setVisibility(View.GONE);
                        switchPage(2);
                        break;

                }

            }
        });

        // The listener is registered before initPageData so that its default tab check fires it
        // and shows the first page.
        initPageData();
    }

    private void switchPage(int position) {
        FragmentManager fm = getSupportFragmentManager();
        // Each swap reuses the same fragment instance from the list; commitAllowingStateLoss lets
        // the swap go ahead even after the activity state has been saved.
        fm.beginTransaction().replace(R.id.content_ll, mFragmentList.get(position)).commitAllowingStateLoss();
    }

    private void initPageData() {
        Fragment ing = new OneRentIngFragment();
        Fragment recent = new OneRentRecentPublishFragment();
        Fragment theSun = new OneMoneyRentHouseTheSunFragment();

        // Positions must match the radio cases: 0 for one_rent_ing, 1 for one_rent_rent_publish, 2
        // for one_rent_show_order; the filter click also casts index 0 to OneRentIngFragment.
        mFragmentList = new ArrayList<>();

        mFragmentList.add(ing);
        mFragmentList.add(recent);
        mFragmentList.add(theSun);


        dirToIng();
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText(getString(R.string.user_one_money_house));
        rightTv = (TextView) supportBar.findViewByID(R.id.supportBarRight);
        rightTv.setText(getString(R.string.filter));
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EmptyUtil.isEmpty(mFragmentList)) {
                    OneRentIngFragment fragment = (OneRentIngFragment) mFragmentList.get(0);
                    fragment.filter();
                }
            }
        });
        rightTv.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        User user = mData.getUserData().getLoginUser(false);

        if (user != null) {

            // The flag is reset to -1 before showing success, so a later restart does not open the
            // success screen a second time.
            if (user != null && user.userPayResp == 0) {
                Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
                user.userPayResp = -1;
                showSuccess();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1003 && resultCode == RESULT_OK) {
			showSuccess();
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the first tab is already checked, the group reports no change and the current page
        // stays as it is.
        dirToIng();
    }

    private void dirToIng(){
        RadioButton ingButton = (RadioButton) findViewByID(R.id.one_rent_ing);

        ingButton.setChecked(true);
    }

    private void showSuccess() {
        if (!EmptyUtil.isEmpty(currentOrderId)) {
            OneMoneyRentHouseSuccessActivity.open(currentPeriodId, currentOrderId, getContext());
        }
    }
	
	public static void open(Context context) {
		final Intent intent = new Intent(context, OneRentHomeActivity.class);
		context.startActivity(intent);
	}

}
