/*
 * Hosts two child list fragments, one for ongoing and one for finished short-rent orders, inside
 * R.id.add_content, and switches between them from a radio group. onViewCreated sets the bar
 * title, takes the child fragment manager and looks up both children by their class-name tags, so
 * instances that manager restored are reused rather than added a second time. Each check change
 * opens one transaction in the shared transaction field, hides every known child, then adds or
 * shows the chosen one and commits. No child is shown until a check change is reported.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;

public class ShortRentMyOrderFragment extends SupportFragment {
	private RadioGroup detail_radiogroup;
	private SupportActivity mActivity;

	/**
	 * Stays null until its button is first checked or until the tag lookup in onViewCreated finds
	 * a restored instance; hideAll skips it while it is null.
	 */
	private ShortRentOrderGoingOnFragment orderGoingOnFragment = null;
	private ShortRentOrderHaveDoneFragment orderHaveDoneFragment = null;
	private FragmentManager manager;
	private FragmentTransaction transaction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myorder, container,
				false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (SupportActivity) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		SupportBar supportBar = new SupportBar(mActivity);
		supportBar.getTitle().setText("我的订单");
		// Uses the child fragment manager, so the children follow this fragment's view lifecycle.
		manager = getChildFragmentManager();
		orderGoingOnFragment = (ShortRentOrderGoingOnFragment) manager.findFragmentByTag(ShortRentOrderGoingOnFragment.class.getName());
		orderHaveDoneFragment = (ShortRentOrderHaveDoneFragment) manager.findFragmentByTag(ShortRentOrderHaveDoneFragment.class.getName());
		detail_radiogroup = (RadioGroup) findViewByID(R.id.detail_radiogroup);
		radioGroupChange();
	}

	private void radioGroupChange() {
		detail_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Must run first: hideAll and switchContent both write to this shared
						// transaction and switchContent commits it, so one commit covers both the
						// hide and the show.
						transaction = manager.beginTransaction();
						hideAll(); // 隐藏所有的fragment
						switch (checkedId) {
							case R.id.one_radio:
								// Created once and reused on later checks, so its loaded rows
								// survive switching back and forth.
								if (null == orderGoingOnFragment) {
									orderGoingOnFragment = new ShortRentOrderGoingOnFragment();
								}
								switchContent(orderGoingOnFragment);
								break;
							case R.id.two_radio:
								if (null == orderHaveDoneFragment) {
									orderHaveDoneFragment = new ShortRentOrderHaveDoneFragment();
								}
								switchContent(orderHaveDoneFragment);
								break;
						}
					}
				});
	}

	/**
	 * 隐藏所有的Fragment,避免fragment的重叠. 如果不进行隐藏, fragment就会重叠在一起.
	 * 
	 */
	private void hideAll() {
		if (orderGoingOnFragment != null) {
			transaction.hide(orderGoingOnFragment);
		}
		if (orderHaveDoneFragment != null) {
			transaction.hide(orderHaveDoneFragment);
		}
	}

	/**
	 * 当fragment已被添加, 就直接显示. 如没有被添加,就添加进来.
	 * 
	 * @param currentFragment
	 */
	private void switchContent(SupportFragment currentFragment) {
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// The tag is the class name, which is the same key onViewCreated passes to
		// findFragmentByTag. A fragment that is already added is only shown, never added again.
		if (!currentFragment.isAdded()) {
			transaction.add(R.id.add_content, currentFragment, currentFragment.getClass().getName()).commit();
		} else {
			transaction.show(currentFragment).commit();
		}
	}

}
