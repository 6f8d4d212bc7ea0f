/*
 * Switches three record fragments in one container with a radio group, starting on the tab given
 * by the intent's type. On create, the fragments are looked up by their class-name tags, so ones
 * the fragment manager restored are reused, not added twice. The change listener is set before
 * typeSelected checks a button, so the first selection goes through the same path. Each change
 * begins a transaction in the shared field, hides every fragment that exists and then adds or
 * shows the chosen one.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;

public class LandMoneyDetailRecordActivity extends SupportActivity {
	private RadioGroup detail_radiogroup;
	private Context mContext;
	/**
	 * Values 1, 2 and 3 check the first, second and third child of the group. It is 0 when the
	 * extra is absent, and any value outside 1 to 3 checks nothing, so the container stays empty
	 * until a tab is tapped.
	 */
	private int type;
	private LandMoneyCashFragment fdbCashFragment=null;
	private LandMoneySubsidyFragment  fdbSubsidyFragment =null;
	private LandMoneyRentFragment fdbRentFragment=null;
	private FragmentManager manager;
	/**
	 * Begun in onCheckedChanged and used by hideAll and switchContent; switchContent commits it,
	 * so each check change uses one transaction.
	 */
	FragmentTransaction transaction;
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_fdb_detailrecord);
		mContext = getContext();
		SupportBar bar = new SupportBar(this);
		bar.getTitle().setText("详细记录");
		getIntentData();
		manager = this.getSupportFragmentManager();
		// These tags match the ones switchContent gives when it adds a fragment.
		fdbCashFragment = (LandMoneyCashFragment) manager.findFragmentByTag(LandMoneyCashFragment.class.getName());
		fdbSubsidyFragment = (LandMoneySubsidyFragment) manager.findFragmentByTag(LandMoneySubsidyFragment.class.getName());
		fdbRentFragment = (LandMoneyRentFragment) manager.findFragmentByTag(LandMoneyRentFragment.class.getName());
		findWidgets();
		radioGroupChange();
		typeSelected();
	}

	private void findWidgets() {
		detail_radiogroup=(RadioGroup) findViewByID(R.id.detail_radiogroup);
	}
	private void getIntentData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			type = b.getInt("landmoney_type");
		}
	}
	private void typeSelected(){
		switch (type) {
		case 1:
			RadioButton one_radio=(RadioButton) detail_radiogroup.getChildAt(0);
			one_radio.setChecked(true);
			break;
		case 2:
			RadioButton two_radio=(RadioButton) detail_radiogroup.getChildAt(1);
			two_radio.setChecked(true);
			break;
		case 3:
			RadioButton three_radio=(RadioButton) detail_radiogroup.getChildAt(2);
			three_radio.setChecked(true);
			break;
		}
	}
	private void radioGroupChange(){
		detail_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				transaction = manager.beginTransaction();
				hideAll();
				switch (checkedId) {
				//保证金
				case R.id.one_radio:
					if (fdbCashFragment== null){
						fdbCashFragment = new LandMoneyCashFragment();
					}
					switchContent(fdbCashFragment);
					break;
				//补贴金
				case R.id.two_radio:
					if (fdbSubsidyFragment == null){
						fdbSubsidyFragment= new LandMoneySubsidyFragment();
					}
					switchContent(fdbSubsidyFragment);
					break;
				//租金
				case R.id.three_radio:
					if (fdbRentFragment== null){
						fdbRentFragment = new LandMoneyRentFragment();
					}
					switchContent(fdbRentFragment);
					break;
				}
			}
		});
	}
	private void hideAll(){
		if (fdbCashFragment != null){
			transaction.hide(fdbCashFragment);
		}
		if (fdbSubsidyFragment != null){
			transaction.hide(fdbSubsidyFragment);
		}
		if (fdbRentFragment != null){
			transaction.hide(fdbRentFragment);
		}
	}
	/**
	 * The first time a fragment is chosen it is added under its class-name tag; after that it is
	 * only shown again. Both paths commit the transaction.
	 */
	private void switchContent(SupportFragment tag) {
		transaction.setCustomAnimations(android.R.anim.fade_in,
				android.R.anim.fade_out);
		if (!tag.isAdded()) {
			transaction.add(R.id.add_content, tag, tag.getClass().getName()).commit();
		} else {
			transaction.show(tag).commit();
		}
	}
	public static void open(Activity activity, int type) {
		Intent intent = new Intent(activity,LandMoneyDetailRecordActivity.class);
		intent.putExtra("landmoney_type", type);
		activity.startActivity(intent);
	}
}
