/*
 * Hosts two order-list fragments, ongoing and done, in one container and switches between them
 * when the radio selection changes. On create it looks up any fragment the manager already holds
 * under its class-name tag, which is the same tag used when adding, so a re-created activity
 * reuses them instead of adding duplicates. Each radio change begins one transaction, hides
 * whichever fragments exist, then adds or shows the chosen one and commits.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;

import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;

public class MyOrderActivity extends BaseActivity{

    private Context mContext;

    private FragmentManager manager;

    /**
     * Shared by hideAll and switchContent. A new transaction is begun for each selection, so those
     * two methods are only valid inside the listener, after beginTransaction.
     */
    FragmentTransaction transaction;
    private RadioGroup detail_radiogroup;
    private ShortRentOrderGoingOnFragment orderGoingOnFragment = null;
    private ShortRentOrderHaveDoneFragment orderHaveDoneFragment = null;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_myorder);

        mContext=getContext();
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("我的订单");
        manager = getSupportFragmentManager();
        // Both lookups return null on a first start, and the fragments are then created lazily on
        // selection.
        orderGoingOnFragment = (ShortRentOrderGoingOnFragment) manager.findFragmentByTag(ShortRentOrderGoingOnFragment.class.getName());
        orderHaveDoneFragment = (ShortRentOrderHaveDoneFragment) manager.findFragmentByTag(ShortRentOrderHaveDoneFragment.class.getName());
        detail_radiogroup = (RadioGroup) findViewByID(R.id.detail_radiogroup);
        radioGroupChange();
    }
    private void radioGroupChange() {
        detail_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every change starts from a hidden state so only the chosen fragment stays
                // visible.
                transaction = manager.beginTransaction();
                hideAll();
                switch(checkedId){
                    case R.id.one_radio:
                        if (orderGoingOnFragment == null) {
                            orderGoingOnFragment = new ShortRentOrderGoingOnFragment();
                        }
                        switchContent(orderGoingOnFragment);
                        break;
                    case R.id.two_radio:
                        if (orderHaveDoneFragment == null) {
                            orderHaveDoneFragment = new ShortRentOrderHaveDoneFragment();
                        }
                        switchContent(orderHaveDoneFragment);
                        break;

                }
            }
        });
    }
    private void hideAll() {
        if (orderGoingOnFragment != null) {
            transaction.hide(orderGoingOnFragment);
        }
        if (orderHaveDoneFragment != null) {
            transaction.hide(orderHaveDoneFragment);
        }
    }

    private void switchContent(SupportFragment currentFragment) {
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Adds the fragment under its class-name tag on first use; later selections only show it.
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.add_content, currentFragment, currentFragment.getClass().getName()).commit();
        } else {
            transaction.show(currentFragment).commit();
        }
    }
    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, MyOrderActivity.class);
        activity.startActivity(intent);
    }
}
