/*
 * Hosts a form for listing a rental property, in either publish or modify mode, and provides the
 * loader that submits a house record. The launch intent supplies the mode, house id, start tab and
 * an SVIP flag. Clicking the start tab fires the radio group's listener, which swaps in the
 * matching fragment. RentHouseLoader shows a blocking dialog, runs RentHouseNewApi, offers retry
 * on network errors, and reports other outcomes through OnLoadResultCallBack.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentHouseNewApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class PublishRentHouseNewActivity extends SupportActivity {

	private static final String KEY_MODE = "key_mode";
	private static final String KEY_IS_SVIP = "key_is_svip";
	private static final String KEY_RENT_TYPE = "key_rent_type";

	private int mCurrentMode;
	private String mHouseId;
	private int mCurrentShowTab;
	private boolean mIsSVIP;

	private RadioGroup tab_content;
	private View tab_house;
	private View tab_villa;
	private View tab_store;
	private View tab_office;

	private ArrayList<SupportFragment> mFragmentList;

	@Override
	public void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_rent_house_new);

		getIntentData();
		initTitle();
		initContent();

		setDefaultValue();
	}

	/**
	 * The start tab is clicked even in modify mode, so the matching fragment is still shown before
	 * the tab bar is hidden.
	 */
	private void setDefaultValue() {
		// set sub view to current show
		jumpTo(mCurrentShowTab);
		// tab menu visibility
		switch (mCurrentMode) {
			case MODE.MODE_PUBLISH:
				tab_content.setVisibility(View.VISIBLE);
				break;
			case MODE.MODE_MODIFY:
				tab_content.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * performClick checks the radio button, which reaches switchTo through the group's listener. A
	 * rent type outside 0 to 3 matches no case, so no fragment is attached.
	 */
	private void jumpTo(int currentShowTab) {
		switch (currentShowTab) {
			case RENTTYPE.TYPE_HOUSE:
				tab_house.performClick();
				break;
			case RENTTYPE.TYPE_VILLA:
				tab_villa.performClick();
				break;
			case RENTTYPE.TYPE_STORE:
				tab_store.performClick();
				break;
			case RENTTYPE.TYPE_OFFICE:
				tab_office.performClick();
				break;
		}
	}

	/**
	 * Missing extras fall back to publish mode, the house tab and non-SVIP. mHouseId stays null
	 * unless the modify overload of open() was used.
	 */
	private void getIntentData() {
		Intent mIntent = getIntent();
		if (null != mIntent) {
			mCurrentMode = mIntent.getIntExtra(KEY_MODE, MODE.MODE_PUBLISH);
			mHouseId = mIntent.getStringExtra("house_id");
			mCurrentShowTab = mIntent.getIntExtra(KEY_RENT_TYPE,
					RENTTYPE.TYPE_HOUSE);
			mIsSVIP = mIntent.getBooleanExtra(KEY_IS_SVIP, false);
		}
	}

	private void initContent() {
		initFragment();

		tab_house = findViewByID(R.id.tab_house);
		tab_villa = findViewByID(R.id.tab_villa);
		tab_store = findViewByID(R.id.tab_store);
		tab_office = findViewByID(R.id.tab_office);
		tab_content = findViewByID(R.id.tab_content);

		tab_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.tab_villa:
								switchTo(RENTTYPE.TYPE_VILLA);
								break;
							case R.id.tab_office:
								switchTo(RENTTYPE.TYPE_OFFICE);
								break;
							case R.id.tab_house:
								switchTo(RENTTYPE.TYPE_HOUSE);
								break;
							case R.id.tab_store:
								switchTo(RENTTYPE.TYPE_STORE);
								break;
						}
					}
				});
	}

	/**
	 * List positions 0 to 3 must line up with the RENTTYPE values that switchTo maps onto them.
	 * Each fragment is created once and reused on every tab switch.
	 */
	private void initFragment() {
		mFragmentList = new ArrayList<SupportFragment>();
		mFragmentList.add(new PublishRentHouseFragment());
		mFragmentList.add(new PublishVillaFragment());
		mFragmentList.add(new PublishShopFragment());
		mFragmentList.add(new PublishOfficeFragment());
	}

	private void switchTo(int rentType) {
		SupportFragment fragment;
		switch (rentType) {
			case RENTTYPE.TYPE_HOUSE:
				fragment = mFragmentList.get(0);
				break;
			case RENTTYPE.TYPE_VILLA:
				fragment = mFragmentList.get(1);
				break;
			case RENTTYPE.TYPE_STORE:
				fragment = mFragmentList.get(2);
				break;
			case RENTTYPE.TYPE_OFFICE:
				fragment = mFragmentList.get(3);
				break;
			// An unknown rent type falls back to the house fragment at index 0.
			default:
				fragment = mFragmentList.get(0);
		}
		// replace() swaps out whichever fragment is currently in content_fl, so only one form is
		// attached at a time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_fl, fragment).commit();
	}

    private void initTitle() {
		SupportBar bar = new SupportBar(this);
        bar.getTitle().setText("发布出租信息");
	}

	public int getCurrentMode() {
		return this.mCurrentMode;
	}

	public boolean isSVIP() {
		return this.mIsSVIP;
	}

	public String getHouseId() {
		return this.mHouseId;
	}

	public static void open(Activity activity, boolean isSVIP, int rentType) {
		Intent intent = new Intent(activity, PublishRentHouseNewActivity.class);
		intent.putExtra(KEY_MODE, MODE.MODE_PUBLISH);
		intent.putExtra(KEY_RENT_TYPE, rentType);
		intent.putExtra(KEY_IS_SVIP, isSVIP);
		activity.startActivity(intent);
	}

	/**
	 * This overload opens modify mode; it is the only path that puts house_id into the intent.
	 */
	public static void open(Activity activity, boolean isSVIP, String houseId,
							int rentType) {
		Intent intent = new Intent(activity, PublishRentHouseNewActivity.class);
		intent.putExtra(KEY_MODE, MODE.MODE_MODIFY);
		intent.putExtra("house_id", houseId);
		intent.putExtra(KEY_RENT_TYPE, rentType);
		intent.putExtra(KEY_IS_SVIP, isSVIP);
		activity.startActivity(intent);
	}


	public interface MODE {
		int MODE_PUBLISH = 0;
		int MODE_MODIFY = 1;
	}

	/**
	 * These values double as indexes into mFragmentList in switchTo.
	 */
	public interface RENTTYPE {
		int TYPE_HOUSE = 0;
		int TYPE_VILLA = 1;
		int TYPE_STORE = 2;
		int TYPE_OFFICE = 3;
	}


	public interface OnLoadResultCallBack {

		void onSuccess(ApiResponse<SimpleResult> resp);

		void onFailed(ApiResponse<SimpleResult> resp);
	}

	/**
	 * Lifecycle: execute() shows the dialog, the dialog's onCreate starts the request, and
	 * onShowEnd either offers a retry or ends the load. notifyLoadEnd clears the dialog state, so
	 * isAvailable() turns false afterwards.
	 */
	public static class RentHouseLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements
			Available {

		private boolean mIsEdit;
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		/**
		 * The fragment is held weakly so a pending request does not keep it alive; every use
		 * checks it for null.
		 */
		private WeakReference<SupportFragment> mActivityRef;
		private House mHouse;
		private OnLoadResultCallBack mCallback2;

		public RentHouseLoader(SupportFragment supportActivity, House house, boolean isEdit,
							   OnLoadResultCallBack listener) {
			setFlagShow(7);
			mActivityRef = new WeakReference<SupportFragment>(supportActivity);
			mHouse = house;
			mCallback2 = listener;
			mIsEdit = isEdit;
		}

		private SupportFragment getSupportFragment() {
			return (null == mActivityRef ? null : mActivityRef.get());
		}

		/**
		 * <p>
		 * execute()方法<b>不</b>要重复调用, 实际执行调用<b>start</b>相关接口执行加载动作
		 * </p>
		 */
		public void execute() {
			// Locking guards the loading and success flags. A second call while loading throws. A
			// call after success does nothing. A call after a failure or cancel starts a new load.
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Throws if no load is in progress. The dialog and its view references are cleared under
		 * the lock, and the dialog is dismissed after the lock is released.
		 */
		private void notifyLoadEnd(boolean isSuccess) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = isSuccess;
				mIsLoading = false;
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * The request is not sent here; it starts in the dialog's onCreate once show() builds the
		 * views, so the retry button and text references exist before startAssestApi reads them.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get().getSupportActivity(),
					R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = findViewByID(R.id.text);
					dialogText.setText("正在连接...");
					((TextView) findViewByID(R.id.title)).setText("提示");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					RentHouseLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
					RentHouseLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dialog.cancel() triggers the OnCancelListener below, which ends the
							// load as failed. This button is the only way out, because back-press
							// and outside touches are disabled.
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RentHouseLoader.this.startAssestApi();
						}
					});
					RentHouseLoader.this.startAssestApi();
				}
			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		/**
		 * The retry button is hidden on every attempt and shown again only if a network error
		 * comes back. If the fragment is gone, no request is sent.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			SupportFragment activity = getSupportFragment();
			if (null != activity) {
				RentHouseNewApi api = new RentHouseNewApi(this, mIsEdit);
				api.setHouse(mHouse);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			// Reports false once the fragment is gone or unavailable, or once notifyLoadEnd has
			// nulled mDialog.
			SupportFragment activity = mActivityRef.get();
			return (null != activity && activity.isAvailable() && null != mDialog);
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> resp,
								 Exception exception, SocketApiResponse.SARespFrom from) {
			// A network failure leaves the load running with the dialog open, so the user can
			// retry or cancel.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (null != textView && null != btnRetry) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				// If the fragment has been released, neither callback runs and the load stays
				// marked as running.
				SupportFragment activity = getSupportFragment();
				if (null != activity) {
					if (null != resp && resp.isOk()) {
						if (null != mCallback2) {
							mCallback2.onSuccess(resp);
						}
					} else {
						if (null != mCallback2) {
							mCallback2.onFailed(resp);
						}
					}
					// Success is recorded as the absence of an exception, not as resp.isOk(). An
					// exception-free reply therefore makes later execute() calls return at once.
					notifyLoadEnd(null == exception);
				}
			}
		}
	}

}
