/*
 * Shows the outcome of a rent-money payment order. open() starts the screen with an order number,
 * and loadData() asks RentMoneyPaySuccessApi for that order's result for the logged-in user while
 * a LoadingLayout shows loading, failed or success. UIDataCallback holds the activity through
 * WeakObject and passes the response to onResultCallback. When the response carries a usable
 * entity, onResultCallback calls updateUI, which compares the paid and total amounts to choose the
 * title, message, icon and button target. The submit button stays disabled until updateUI runs,
 * and a retry from the failed state calls loadData again.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentMoneyPaySuccessApi;
import com.quavozo.app.api.impl.entity.RentMoneyPayEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class RentMoneyHouseSuccessActivity extends SupportActivity {

	private LoadingLayout mLoadingLayout;

	/**
	 * Order number from the "extra_orderNo" extra written by open(); it is null if the activity
	 * was started without that extra, and it is sent to the API unchanged on each load.
	 */
	private String mOrderon;
	/**
	 * Shared app data, read here only for the logged-in user's id when a request is built.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	private TextView mText_title;
	private TextView mMsgInfo;
	private Button mBtnSubmit;

	private ImageView mText_title_ico;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.rent_money_pay_success);
		mOrderon = getIntent().getStringExtra("extra_orderNo");

		SupportBar mSupportBar = new SupportBar(getContext());
		mSupportBar.getTitle().setText(getResources().getString(R.string.rent_money_pay_success_title));

		initView();

	}

	private void initView() {
		mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
		// A retry from the failed state repeats the same request with the same order number.
		mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				loadData();
			}
		});
		mText_title_ico = (ImageView) findViewByID(R.id.text_title_ico);
		mText_title = (TextView) findViewByID(R.id.text_title);
		mMsgInfo = (TextView) findViewByID(R.id.msgInfo);
		TextView phone = (TextView) findViewByID(R.id.phoneNum);
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallPhoneUtil.callPhone(RentMoneyHouseSuccessActivity.this, "确定要联系客服吗?", "4000000000");
			}
		});

		mBtnSubmit = (Button) findViewByID(R.id.btnSubmit);
		// Kept disabled so the button cannot be pressed before updateUI has set its label and
		// click target.
		mBtnSubmit.setEnabled(false);

		loadData();
	}

	private void loadData() {
		mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
		final RentMoneyPaySuccessApi api = new RentMoneyPaySuccessApi(this);
		api.setOrderNo(mOrderon);
		// The user id is read again on each call, so a retry sends whichever login is current at
		// that moment.
		api.setUserId(mData.getUserData().getLoginUser(false).userId);
		// onShowEnd delivers the result only while the activity can still be fetched from the
		// WeakObject; otherwise the response is dropped.
		api.execute(new UIDataCallback(this));
	}

	private void onResultCallback(ApiResponse<RentMoneyPayEntry> result, Exception exception, SocketApiResponse.SARespFrom from) {
		// Success or failure is decided from result alone: a null or not-ok response shows the
		// retryable failed state.
		if (result == null || !result.isOk()) {
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
		} else {
			ApiResponse.Entity<RentMoneyPayEntry> entity = result.getEntity();
			// A missing entity or an empty result also counts as a failure, so updateUI is only
			// called with a non-empty entry.
			if (entity == null || EmptyUtil.isEmpty(entity.result)) {
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			} else {
				// The views are filled before the status becomes success, so no half-filled screen
				// is shown.
				updateUI(entity.result);
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
			}
		}
	}

	private void updateUI(RentMoneyPayEntry result) {
		mBtnSubmit.setText("查看投资记录");
		mText_title_ico.setImageResource(R.drawable.radio_btn_checked_checked);
		// Paid equals total shows full success. A partial payment such as price 10 and num 4 shows
		// 4 in the title and 10 - 4 = 6 in the message, both truncated to int. A num of 0, or a
		// num above the price, falls through to the error branch.
		if (result.price == result.num) {
			mText_title.setText(getResources().getString(R.string.rent_money_pay_success_true));
			mMsgInfo.setText(getResources().getString(R.string.rent_money_pay_success_true_info));
		} else if (result.num < result.price && result.num != 0) {
			mText_title.setText(getResources().getString(R.string.rent_money_pay_success_true1, "" + (int) (result.num)));
			mMsgInfo.setText(getResources().getString(R.string.rent_money_pay_success_true1_info1, "" + (int) (result.price - result.num)));
		} else {
			mText_title_ico.setImageResource(R.drawable.rentmoeny_pay_error);
			mText_title.setText(getResources().getString(R.string.rent_money_pay_success_error));
			mMsgInfo.setText(getResources().getString(R.string.rent_money_pay_success_error_info, "" + result.price));
			mBtnSubmit.setText("查看其它项目");
		}
		mBtnSubmit.setEnabled(true);
		// The click target follows the label. Only the error branch replaces the first label, so
		// that branch opens the project list, and the other two branches open the user's
		// rent-money records.
		if (mBtnSubmit.getText().toString().contains("投资记录")) {
			mBtnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserRentMoneyActivity.open(RentMoneyHouseSuccessActivity.this);
				}
			});
		} else {
			mBtnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(RentMoneyHouseSuccessActivity.this, RentFinanceListActivity.class));
				}
			});
		}
	}

	/**
	 * Starts this screen for one order; the extra key must match the one read in onCreateSupport.
	 */
	public static void open(String orderNo, Context context) {
		Intent intent = new Intent(context, RentMoneyHouseSuccessActivity.class);
		intent.putExtra("extra_orderNo", orderNo);
		context.startActivity(intent);
	}

	private static class UIDataCallback extends ApiRequestSocketUiCallback.UiCallback<RentMoneyPayEntry> {

		private final WeakObject<RentMoneyHouseSuccessActivity> mActivityRef;

		public UIDataCallback(RentMoneyHouseSuccessActivity activity) {
			mActivityRef = WeakObject.create(activity);
		}

		private RentMoneyHouseSuccessActivity getActivity() {
			return mActivityRef.get();
		}

		@Override
		protected void onShowEnd(ApiResponse<RentMoneyPayEntry> result, Exception exception, SocketApiResponse.SARespFrom from) {
			if (getActivity() != null) {
				getActivity().onResultCallback(result, exception, from);
			}
		}
	}

}
