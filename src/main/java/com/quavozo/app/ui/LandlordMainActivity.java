/*
 * Runs the landlord's main screen, a bottom tab bar whose clicks swap fragments into
 * contentContainer or start other screens. The inner MainTab finds the tab views, wires their
 * listeners and holds the current tab name. The activity's isCurrentTab both checks and updates
 * that name, so clicking the tab already shown does nothing. On creation the tab comes from saved
 * state or an intent extra, defaulting to home, and is clicked programmatically.
 * onSaveInstanceState stores it again.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;

import support.vx.app.SupportActivity;
import support.vx.util.BundleUtil;
import support.vx.util.EmptyUtil;

/**
 * 房东app
 * 
 */
public class LandlordMainActivity extends SupportActivity {
	/**
	 * Shared app-wide singleton. Its selected city gates the publish tab, and its user data gates
	 * the my-service tab.
	 */
	private MainData mData = MainData.getInstance();

	private MainTab mMainTab;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.landlord_main_activity);

		// Must follow setContentView, since the MainTab constructor looks up the tab views in the
		// inflated layout. init then clicks the starting tab.
		mMainTab = new MainTab(this);
		mMainTab.init(savedInstanceState);
	}

	@Override
	public boolean isFinishExit() {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current tab name so init can reopen the same tab after the activity is
		// recreated.
		mMainTab.onSaveInstanceState(outState);
	}

	private void directToMain() {
		// isCurrentTab also records home as current, so a second click on the home tab leaves the
		// shown fragment in place.
		if (!isCurrentTab(MainTab.TAB_HOME)) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment to = new LandlordMainActivityMainFragment();
			ft.replace(R.id.contentContainer, to).commit();
		}
	}

	private void openSingleEntrust() {
		// Only Beijing and Shanghai open ServiceExclusiveActivity. Any other selection, including
		// null, shows a toast saying the feature is limited to those two cities. The current tab
		// name is not changed either way.
		if ("北京".equals(mData.getCitySelected())
				|| "上海".equals(mData.getCitySelected())) {
			Intent intent = new Intent(getContext(),
					ServiceExclusiveActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(getContext(), "此功能仅限上海和北京地区开通  其他地区用户请耐心等耐！",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void directToMy() {
		if (!isCurrentTab(MainTab.TAB_MY)) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment to = new LandlordUserProfileFragment();
			ft.replace(R.id.contentContainer, to).commit();
		}
	}

	private void directToMyService() {
		User user = mData.getUserData().getLoginUser(true);
		if (null != user) {
			if (!isCurrentTab(MainTab.TAB_MYSERVICE)) {
				mMainTab.clearTabSelected();
				mMainTab.mTabMyService.setSelected(true);
			}
		}
	}
	
	/**
	 * Runs only when getLoginUser(true) returns a user; otherwise the click has no effect. It
	 * records TAB_MYSERVICE as current and puts LandlordMyHouseFragment in the content container.
	 */
	public void directToMyHouse() {
		User user = mData.getUserData().getLoginUser(true);
		if (null != user) {
			if (!isCurrentTab(MainTab.TAB_MYSERVICE)) {
				mMainTab.clearTabSelected();
				mMainTab.mTabMyService.setSelected(true);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment to = new LandlordMyHouseFragment();
				ft.replace(R.id.contentContainer, to).commit();
			}
		}
	}

	private void openSingleSecretary() {
	}

	/**
	 * Compares case-insensitively. On a mismatch it stores the given tab as current before
	 * returning false, so a caller that gets false must go on to show that tab. Example: with
	 * current "home", a call with "my" returns false and the current tab becomes "my".
	 */
	private boolean isCurrentTab(String tab) {
		boolean result;
		if (tab.equalsIgnoreCase(mMainTab.mCurrentTab)) {
			result = true;
		} else {
			mMainTab.mCurrentTab = tab;
			result = false;
		}
		return result;
	}

	@Override
	protected boolean confirmBackPressed(long lastBackPressedTime) {
		// A second back press within 2000 ms exits. For example, presses 1500 ms apart exit, while
		// presses 2500 ms apart show the prompt again.
		if (System.currentTimeMillis() - lastBackPressedTime < 2000) {
			return true;
		} else {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private class MainTab {
		private final LandlordMainActivity mActivity;
		private final View mArea;
		private final View mTabHome;
		private final View mTabPublish;
		private final View mTabMyService;
		private final View mTabRentalTreasure;
		private final View mTabMy;

		/**
		 * Name of the tab on screen, or null. isCurrentTab reads and writes it.
		 */
		private String mCurrentTab;

		private final static String EXTRA_TAB = "extra_tab";

		private final static String TAB_HOME = "home";
		private final static String TAB_MYSERVICE = "myservice";
		private final static String TAB_RENTAL_TREASURE = "rental_treasure";
		private final static String TAB_MY = "my";

		private MainTab(LandlordMainActivity activity) {
			mActivity = activity;

			mArea = mActivity.findViewByID(R.id.mainTabArea);

			mTabHome = findViewByID(mArea, R.id.mainTabHome);
			mTabHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainTab.this.clearTabSelected();
					mTabHome.setSelected(true);
					LandlordMainActivity.this.directToMain();
				}
			});

			mTabPublish = findViewByID(mArea, R.id.mainTabPublish);
			mTabPublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LandlordMainActivity.this.openSingleEntrust();
				}
			});

			mTabMyService = findViewByID(mArea, R.id.mainTabMyService);
			mTabMyService.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LandlordMainActivity.this.directToMyHouse();
				}
			});

			mTabRentalTreasure = findViewByID(mArea, R.id.mainRental);
			mTabRentalTreasure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LandlordMainActivity.this.openSingleSecretary();
				}
			});

			mTabMy = findViewByID(mArea, R.id.mainTabMy);
			mTabMy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainTab.this.clearTabSelected();
					mTabMy.setSelected(true);
					LandlordMainActivity.this.directToMy();
				}
			});
		}

		public void onSaveInstanceState(Bundle outState) {
			outState.putString(EXTRA_TAB, mCurrentTab);
		}

		private void clearTabSelected() {
			mTabHome.setSelected(false);
			mTabPublish.setSelected(false);
			mTabMy.setSelected(false);
			mTabMyService.setSelected(false);
		}

		private void init(Bundle savedInstanceState) {
			// Saved state supplies the first choice, and a non-empty extra_main_tab intent extra
			// overrides it.
			if (savedInstanceState != null) {
				mCurrentTab = BundleUtil.getString(savedInstanceState,
						EXTRA_TAB, mCurrentTab);
			}
			String jumpTab = getIntent().getStringExtra("extra_main_tab");
			if (!EmptyUtil.isEmpty(jumpTab)) {
				mCurrentTab = jumpTab;
			}
			// mCurrentTab is cleared before each performClick, so isCurrentTab returns false and
			// the tab's content is actually shown. An unmatched or null name falls back to home.
			if (TAB_HOME.equalsIgnoreCase(mCurrentTab)) {
				mCurrentTab = null;
				mTabHome.performClick();
			} else if (TAB_MY.equalsIgnoreCase(mCurrentTab)) {
				mCurrentTab = null;
				mTabMy.performClick();
			} else if (TAB_MYSERVICE.equalsIgnoreCase(mCurrentTab)) {
				mCurrentTab = null;
				mTabMyService.performClick();
			} else if (TAB_RENTAL_TREASURE.equalsIgnoreCase(mCurrentTab)) {
				mCurrentTab = null;
				mTabRentalTreasure.performClick();
			} else {
				mCurrentTab = null;
				mTabHome.performClick();
			}
		}
	}
}
