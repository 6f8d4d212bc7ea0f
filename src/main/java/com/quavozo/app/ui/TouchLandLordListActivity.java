/*
 * Shows a screen with two tabs of landlord lists, each in its own fragment, switched by a radio
 * group and kept in the fragment manager by hiding and showing rather than replacing.
 * onCreateSupport reads the launch extra, recovers any fragments already registered under their
 * class-name tags, wires the radio listener and the title-bar filter button, then checks a tab,
 * which fires the listener and adds that fragment. mTag records the visible tab so the filter
 * dialog's value reaches the matching fragment's loadData. A RESULT_OK result opens the
 * payment-success screen with the to-pay fragment's total and closes this screen.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.util.FilterSelectTypeDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;

public class TouchLandLordListActivity extends SupportActivity {

    private RadioGroup detail_radiogroup;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private HaveTouchEdLandLordFragment haveTouchEdLandLordFragment = null;
    private ToPayLandLordFragment toPayLandLordFragment = null;
    /**
     * Set from the "landmoney_type" extra, then set to 1 in typeSelected before it is switched on.
     */
    private int type;
    private Context mContext;
    private FilterSelectTypeDialog filterDialog;
    private int propertyType = 0;
    /**
     * 1 while the first tab is shown, 2 for the second; selects which fragment receives the filter
     * value.
     */
    private int mTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState)
    {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_touchlandlordlist);
        mContext = getContext();
        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("联系房东清单");

        getIntentData();

        manager = getSupportFragmentManager();
        // After recreation the manager may already hold fragments that switchContent added under
        // their class names; reusing them lets hideAll hide them. Otherwise these stay null until
        // a tab is first chosen.
        haveTouchEdLandLordFragment = (HaveTouchEdLandLordFragment) manager.findFragmentByTag(HaveTouchEdLandLordFragment.class.getName());
        toPayLandLordFragment = (ToPayLandLordFragment) manager.findFragmentByTag(ToPayLandLordFragment.class.getName());

        findWidgets();

        // The listener must be attached before typeSelected checks a button, because that check is
        // what fires onCheckedChanged and adds the first fragment.
        radioGroupChange();

        initTitle();

        typeSelected();
    }

    private void findWidgets() {
        detail_radiogroup = (RadioGroup) findViewByID(R.id.detail_radiogroup);
    }

    private void initTitle() {
        TextView clear = (TextView) findViewByID(R.id.supportBarSubmit);
        clear.setText("筛选");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchType();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void searchType() {
        // The dialog and its listener are built once and reused on later clicks.
        if (filterDialog == null) {
            filterDialog = new FilterSelectTypeDialog(mContext);
            filterDialog.onChangeLister(new FilterSelectTypeDialog.OnChangeListener() {
                @Override
                public void onChangeValue(int value) {
                    // The chosen value is stored and passed to the fragment matching mTag; for
                    // example, with mTag 2 it goes to the to-pay fragment.
                    propertyType = value;
                    if (mTag == 1) {
                        System.out.println("已联系房源");
                        haveTouchEdLandLordFragment.loadData(propertyType);
                    } else {
                        System.out.println("待支付房源");
                        toPayLandLordFragment.loadData(propertyType);
                    }
                }
            });
        }
        filterDialog.show();
    }

    private void getIntentData() {
        Bundle args = getIntent().getExtras();
        // Without extras, type keeps its default of 0.
        if (args != null) {
            type = args.getInt("landmoney_type");
        }
    }

    private void typeSelected() {
        // 默认选中已联系按钮
        type = 1;
        // With type 1 the first case runs, so child 0 is checked and mTag becomes 1. Each case
        // picks a button by child position, so the result depends on the order of buttons in the
        // layout.
        switch (type) {
            case 1:
                RadioButton one_radio = (RadioButton) detail_radiogroup.getChildAt(0);
                one_radio.setChecked(true);
                mTag = 1;
                break;
            case 2:
                RadioButton two_radio = (RadioButton) detail_radiogroup.getChildAt(1);
                two_radio.setChecked(true);
                mTag = 2;
                break;
            default:
                RadioButton default_radio = (RadioButton) detail_radiogroup.getChildAt(0);
                default_radio.setChecked(true);
                mTag = 1;
                break;
        }
    }

    private void radioGroupChange() {
        detail_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change gets a fresh transaction. hideAll and switchContent both use this
                // field, so they must run after it is set here; switchContent commits it.
                transaction = manager.beginTransaction();
                hideAll();
                switch (checkedId) {
                    case R.id.one_radio:
                        // Each fragment is created once, on first selection, and reused on later
                        // switches.
                        if (haveTouchEdLandLordFragment == null) {
                            haveTouchEdLandLordFragment = new HaveTouchEdLandLordFragment();
                        }
                        switchContent(haveTouchEdLandLordFragment);
                        mTag = 1;
                        break;
                    case R.id.two_radio:
                        if (toPayLandLordFragment == null) {
                            toPayLandLordFragment = new ToPayLandLordFragment();
                        }
                        switchContent(toPayLandLordFragment);
                        mTag = 2;
                        break;
                }
            }
        });
    }

    private void hideAll() {
        if (haveTouchEdLandLordFragment != null) {
            transaction.hide(haveTouchEdLandLordFragment);
        }
        if (toPayLandLordFragment != null) {
            transaction.hide(toPayLandLordFragment);
        }
    }

    /**
     * The first time, adds f1 to add_content under its class name, the same tag onCreateSupport
     * looks up. After that it only shows f1, which keeps its state because it was hidden rather
     * than removed.
     */
    private void switchContent(SupportFragment f1) {
        transaction.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out);
        if (!f1.isAdded()) {
            transaction.add(R.id.add_content, f1, f1.getClass().getName()).commit();
        } else {
            transaction.show(f1).commit();
        }
    }

    /**
     * moneyType travels as the "landmoney_type" extra that getIntentData reads.
     */
    public static void open(Activity activity, int moneyType) {
        Intent intent = new Intent(activity,
                TouchLandLordListActivity.class);
        intent.putExtra("landmoney_type", moneyType);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Stays 0 if the to-pay fragment was never created.
            int totalPrice = 0;
            if (toPayLandLordFragment != null) {
                totalPrice = toPayLandLordFragment.totalPrice;
            }
            PaySuccessActivity.open(this, totalPrice);
            finish();
        }
    }
}
