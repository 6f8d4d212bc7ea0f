/*
 * Hosts three radio-button tabs that each swap one fragment into contentContainer: a participation
 * list, a winning list, and a share fragment built for the logged-in user's id. A click on a radio
 * button swaps the fragment immediately. onResume rebuilds the fragment for whichever button is
 * checked, so the content is recreated each time the screen returns to the foreground. A RESULT_OK
 * from a started activity checks the third button, and the onResume that follows then loads its
 * fragment. A toolbar image is wired to open the original-stock screen but is hidden straight
 * away.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quavozo.app.MainData;
import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class UserOneMoneyHouseActivity extends SupportActivity implements View.OnClickListener {

    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();

    private RadioButton mRadio1;
    private RadioButton mRadio2;
    private RadioButton mRadio3;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.user_onemoney_house);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.user_one_money_house_title));

        // The click listener only has an effect if something later makes this image visible again,
        // because it is set to GONE below.
        ImageView imageView = (ImageView) mSupportBar.getView().findViewById(R.id.supportBarImage); //获取图片
        imageView.setImageResource(R.drawable.ic_user_buyequity);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserOriginalStockActivity.open(getContext(), UserOriginalStockActivity.OriginalType.ONE_RENT);
            }
        });
        imageView.setVisibility(View.GONE);

        mRadio1 = (RadioButton) findViewByID(R.id.onemoney_buy);
        mRadio2 = (RadioButton) findViewByID(R.id.onemoney_jiang);
        mRadio3 = (RadioButton) findViewByID(R.id.onemoney_saidan);

        // All three buttons share this activity's onClick, which dispatches on the view id.
        mRadio1.setOnClickListener(this);
        mRadio2.setOnClickListener(this);
        mRadio3.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // setChecked does not fire the click listener, so no fragment is swapped here. Android
        // calls onResume right after onActivityResult, and that call loads the share fragment for
        // the newly checked button.
        if (resultCode == Activity.RESULT_OK) {
            mRadio3.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The else branch covers the third button and also the case where no button is checked, so
        // the share fragment is the default.
        if (mRadio1.isChecked()) {
            directToBuyData();
        } else if (mRadio2.isChecked()) {
            directToJiangData();
        } else {
            directToTheSunOrderData();

        }
    }


    /**
     * 直接到购买
     */
    private void directToBuyData() {

        FragmentManager fm = this.getSupportFragmentManager();
        // Each call creates a new fragment instance, so switching tabs discards the previous tab's
        // state. commitAllowingStateLoss lets the replace go through even after the instance state
        // has been saved.
        fm.beginTransaction().replace(R.id.contentContainer, new UserOneMoneyCanYuListFragment()).commitAllowingStateLoss();


    }

    /**
     * 直接到中奖
     */
    private void directToJiangData() {

        FragmentManager fm = this.getSupportFragmentManager();

        fm.beginTransaction().replace(R.id.contentContainer, new UserOneMoneyJiangListFragment()).commitAllowingStateLoss();


    }

    /**
     * 直接到晒单
     */
    private void directToTheSunOrderData() {
        FragmentManager fm = this.getSupportFragmentManager();

        // Reads the logged-in user's id at the moment of switching and passes it to the fragment's
        // constructor.
        fm.beginTransaction().replace(R.id.contentContainer, new OneMoneyRentHouseTheSunFragment(mData.getUserData().getLoginUser(false).userId)).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onemoney_buy:
                directToBuyData();
                break;
            case R.id.onemoney_jiang:
                directToJiangData();
                break;
            case R.id.onemoney_saidan:
                directToTheSunOrderData();
                break;

        }
    }

    /**
     * Starts the screen with no extras; the tab that shows first follows the layout's initial
     * checked button, through onResume.
     */
    public static void open(Context context) {

        Intent intent = new Intent(context, UserOneMoneyHouseActivity.class);
        context.startActivity(intent);
    }

}
