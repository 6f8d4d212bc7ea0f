/*
 * Participation records screen with three tabs: purchases, wins and shared orders, each a fragment
 * placed in R.id.contentContainer. A tab click swaps in a new fragment for that tab. onResume
 * rebuilds the fragment of whichever tab is checked, so the content is refreshed each time the
 * screen returns to the front. A RESULT_OK from a started activity checks the third tab, so the
 * following onResume shows the shared-orders list.
 */
package com.quavozo.app.ui;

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

public class OneYuanUserActivity extends SupportActivity implements View.OnClickListener{

    private SupportBar mSupportBar;
    private RadioButton mRadio1, mRadio2, mRadio3;
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.user_onemoney_house);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.one_yuan_user_title));
        ImageView imageView = (ImageView) mSupportBar.getView().findViewById(R.id.supportBarImage);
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
        mRadio1.setOnClickListener(this);
        mRadio2.setOnClickListener(this);
        mRadio3.setOnClickListener(this);


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so checking the third tab here makes onResume
        // load the shared-orders fragment.
        if(resultCode == RESULT_OK){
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
        // When neither of the first two tabs is checked, the else branch loads the third tab,
        // including on the first resume if the layout checks none.
        if(mRadio1.isChecked()){
            directToBuyData();
        }else if(mRadio2.isChecked()){
            directToJiangData();
        }else{
            directToTheSunOrderData();
        }
    }

    private void directToBuyData(){
        FragmentManager fm = getSupportFragmentManager();

        // Each call replaces the container with a new fragment; commitAllowingStateLoss lets the
        // commit go ahead even after the state has been saved.
        fm.beginTransaction().replace(R.id.contentContainer, new OneYuanUserCanYuListFragment()).commitAllowingStateLoss();
    }
    private void directToJiangData(){
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.contentContainer, new OneYuanUserJiangListFragment()).commitAllowingStateLoss();
    }


    private void directToTheSunOrderData(){
        FragmentManager fm = getSupportFragmentManager();
        // The login user id is read again on every switch and passed to the fragment's
        // constructor.
        fm.beginTransaction().replace(R.id.contentContainer, new OneYuanUserTheSunFragment(mData.getUserData().getLoginUser(false).userId)).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Each tab id loads its own fragment; other ids do nothing.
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
            default:
                break;
        }
    }
    public static void open(Context contex) {
        contex.startActivity(new Intent(contex, OneYuanUserActivity.class));
    }

}
