/*
 * Shows the signed-in user's published houses in a list with online and offline tabs. Each time
 * the screen resumes or a tab is tapped, it builds a new UserPublishHouseLoadData from the swipe
 * layout, list, placeholder view and first radio button. The other buttons open the publishing or
 * events screens. A zero pay response on restart, or any RESULT_OK result, replaces this screen
 * with the landlord house list.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.UserPublishHouseLoadData;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class UserPublishHouseListActivity extends SupportActivity implements View.OnClickListener {
	public static final int ONLINEFLAG = 0;
	public static final int OFFLINE = 1;
	/**
	 * Shared singleton; onRestart reads the login user from it.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	private SwipeRefreshLayout mSwipeRefresh;
	private ListView mListView;
	private RadioButton mRadio1;
	private RadioButton mRadio2;
	private View mBtnPublishHouse;
	private SupportBar mSupportBar;
	private View mBtnService;
	private View mGone;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_user_publish_house_list);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("我的房源");

		// Placeholder view that the offline tab hides before it reloads.
		mGone = findViewByID(R.id.gone);
		mBtnPublishHouse = findViewByID(R.id.btnPublishHouse);
		mBtnService = findViewByID(R.id.btnService);
		mSwipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
		mListView = (ListView) findViewByID(R.id.listView);
		mRadio1 = (RadioButton) findViewByID(R.id.pub_house_OnLine);
		mRadio2 = (RadioButton) findViewByID(R.id.pub_house_offLine);
		mBtnPublishHouse.setOnClickListener(this);
		mRadio1.setOnClickListener(this);
		mRadio2.setOnClickListener(this);
		mBtnService.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after creation and again on every return from another screen, including
		// PublishRentHouseActivity, so the list is rebuilt each time the screen comes back.
		onUpData();
	}

	private void onUpData() {
		// The refresh layout is made visible before every new loader is built.
		mSwipeRefresh.setVisibility(View.VISIBLE);
		new UserPublishHouseLoadData(UserPublishHouseListActivity.this, mSwipeRefresh, mListView, mGone,mRadio1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pub_house_OnLine:
			onUpData();
			break;
		case R.id.pub_house_offLine:
			// Same loader arguments as onUpData, including mRadio1, but mGone is hidden first.
			mSwipeRefresh.setVisibility(View.VISIBLE);
			mGone.setVisibility(View.GONE);
			new UserPublishHouseLoadData(UserPublishHouseListActivity.this, mSwipeRefresh, mListView, mGone,mRadio1);
			break;
		case R.id.btnPublishHouse:
			Intent intent = new Intent(this, PublishRentHouseActivity.class);// 切换Activity
			startActivity(intent);
			break;
		case R.id.btnService:
			startActivity(new Intent(this, EventsActivity.class));
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Checked on each restart; a null user or any nonzero userPayResp leaves this screen in
		// place.
		User user = mData.getUserData().getLoginUser(false);
		if (user != null && user.userPayResp == 0) {
			Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
			Intent intent = new Intent(this, DongDongLandLordHouseListActvity.class); // 微信通过
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any request that returns RESULT_OK leads to the
		// landlord house list.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, DongDongLandLordHouseListActvity.class);
			startActivity(intent);
			finish();
		}
	}
}
