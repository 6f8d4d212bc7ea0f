/*
 * Lists the landlord's published houses with pull-to-refresh, online and offline radio buttons and
 * a property type filter. Each reload makes the swipe layout visible and creates a
 * UserPublishHouseLoadDataNew from the fragment, the swipe layout, the list, the first radio
 * button and the filter value. Reloads happen on every resume, on a radio click, on a changed
 * filter value and on RESULT_OK from a started activity.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavozo.app.Intents;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.FilterSelectTypeDialog;
import com.quavozo.app.util.UserPublishHouseLoadDataNew;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.lang.Logx;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class LandlordMyHouseFragment extends SupportFragment  implements View.OnClickListener{
	private SwipeRefreshLayout mSwipeRefresh;
	private SupportBarFragment mSupportBar;
	private ListView mListView;
	private RadioButton mRadio1,mRadio2;
	private MainData mData = MainData.getInstance();

	private FilterSelectTypeDialog filterDialog ;
	/**
	 * Filter value passed to every reload. It starts at 0 and is changed only by the filter
	 * dialog.
	 */
	private int propertyType = 0;

	public static final int OFFLINE = 1;	
	public static final int ONLINEFLAG= 0;

	/**
	 * Opens the landlord main screen on its "my houses" tab (after a house is published).
	 */
	public static void openMoreHouse(SupportActivity activity) {
		Intent intent = new Intent(activity, LandlordMainActivity.class);
		// CLEAR_TOP removes activities above an existing LandlordMainActivity. The "myservice"
		// value matches MainTab's TAB_MYSERVICE, so init clicks that tab, which shows this
		// fragment.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Intents.EXTRA_MAIN_TAB, "myservice");
		activity.startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_user_publish_house_list,
				container, false);

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mSupportBar = new SupportBarFragment(this);
		mSupportBar.getTitle().setText("我的房源");

		mSwipeRefresh = findViewByID(R.id.swipeRefresh);
		mListView = findViewByID(R.id.listView);
		
		mRadio1 = findViewByID(R.id.pub_house_OnLine);
		mRadio2 = findViewByID(R.id.pub_house_offLine);
		mRadio1.setOnClickListener(this);
		mRadio2.setOnClickListener(this);
		TextView rightText = findViewByID(R.id.saveText);
		rightText.setText("筛选");
		rightText.setTextSize(14);
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 筛选
				searchType();
			}
		});
		findViewByID(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrokerIntroduceNetActivity.open(getActivity());
			}
		});
		findViewByID(R.id.okBtn).setVisibility(View.GONE);
	
	}
	
	/**
	 * 选择类型进行筛选
	 */
	private void searchType(){
		// The dialog and its listener are built once and then reused. A pick equal to propertyType
		// is ignored: with propertyType 0, picking 0 does nothing, while picking 2 stores 2 and
		// reloads.
		if (filterDialog == null) {
			filterDialog = new FilterSelectTypeDialog(getActivity());			
			filterDialog.onChangeLister(new FilterSelectTypeDialog.OnChangeListener() {				
				@Override
				public void onChangeValue(int value) {
					if(propertyType != value){
						propertyType = value;
						onUpData(propertyType);
					}
				}
			});
		}
		filterDialog.show();
	}
	private void onUpData(int flag){
		mSwipeRefresh.setVisibility(View.VISIBLE);
		// Each call builds a new loader with the current views and flag; the instance is not kept.
		new UserPublishHouseLoadDataNew(LandlordMyHouseFragment.this, mSwipeRefresh, mListView, mRadio1, flag);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads on every resume, so the list refreshes after returning from any screen.
		onUpData(propertyType);
	}

	

	@Override
	public void onClick(View v) {
		// Both radio buttons reload with the current propertyType.
		switch (v.getId()) {
		case R.id.pub_house_OnLine:
			
			onUpData(propertyType);
			
			break;
		case R.id.pub_house_offLine:
			
			mSwipeRefresh.setVisibility(View.VISIBLE);
			new UserPublishHouseLoadDataNew(LandlordMyHouseFragment.this, mSwipeRefresh, mListView, mRadio1, propertyType);
			
			break;
		default:
			break;
		}
	}
	
	
	protected void onRestart() {
		User user = mData.getUserData().getLoginUser(false);
		// Reloads when a logged-in user's userPayResp is 0.
		if (null != user && user.userPayResp == 0) {
			// 微信支付
			Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
			onUpData(propertyType);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from a started activity triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
			onUpData(propertyType);
		}
	}
}
