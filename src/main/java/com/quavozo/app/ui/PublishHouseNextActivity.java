/*
 * Runs the second step of publishing a house listing. It shows hint texts that depend on the house
 * type and a five-digit demand counter padded with zeros, then checks an optional recommender
 * mobile and the agreement checkbox before it obtains a payment order number and opens the payment
 * screen. The House arrives through the shared temporary memory store under the key "house" and
 * goes back to the caller the same way, carrying the order number, once payment reports success
 * through onActivityResult or through the user pay-response flag checked in onRestart. When the
 * screen is not opened from the house list, PublishHouseActivity's loader first saves the house to
 * get a houseId, and then GetOrderLoader requests the order. GetOrderLoader owns a blocking dialog
 * with a retry button, and OpenCityUICallback changes the hint text depending on whether the
 * house's city matches a special-city list.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BaoZhenPayOrderNoApi;
import com.quavozo.app.api.impl.OpenCityApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

/**
 * 
 * 发布保真房源
 */
public class PublishHouseNextActivity extends SupportActivity{
	
	private TextView mPublishView;
	private View mRecView;
	private View mPayView;
	private EditText mRecMobile;
	private TextView mAgreeText;
	private CheckBox mCheckBox;
	
	private TextView mHouseContentText;
	private TextView mHouseHintText;
	private TextView mMoneyHintText;
	
	private ImageView mIsAllHouseAd;
	
	private ImageView mNoAllHouseAd;
	
	/**
	 * The house being published. It is taken from the temporary memory store in onCreateSupport,
	 * and a null value closes the screen. Its houseId is replaced after publishHouse succeeds.
	 */
	private House mHouse;
	
	/**
	 * Request code that the caller sees the result under. On RESULT_OK the returned intent carries
	 * the house with mOrderNo set.
	 */
	public static final int REQUEST_CODE_NEXT = 1;
	/**
	 * Request code used when starting PaymentActivity. onActivityResult does not compare request
	 * codes, so any RESULT_OK finishes this screen.
	 */
	public static final int CODE_BAO_ZHEN_PAY = 2;
	
	private TextView mNeedNumber1;
	private TextView mNeedNumber2;
	private TextView mNeedNumber3;
	private TextView mNeedNumber4;
	private TextView mNeedNumber5;
	
	private MainData mData = (MainData) MainData.getInstance();
	
	//发布房源但没有上架
	private boolean mIsPublish;
	/**
	 * True when the screen was opened with "extra_is_house_list". The button then skips saving the
	 * house and orders against the houseId the house already has.
	 */
	private boolean mIsHouseList;
	
	/**
	 * Order number from the last successful GetOrderLoader response. openResultOk copies it onto
	 * the house.
	 */
	private String mOrderNo;
	
	/**
	 * File name sent to OpenCityApi together with version 0.
	 */
	private String FILE_NAME = "specialCity.json";
	
	@Override 
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_publish_house_next);
		// The house is read before the null check so that a missing house finishes the screen
		// before any view is looked up or configured.
		mHouse = (House)mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
		mIsHouseList = getIntent().getBooleanExtra("extra_is_house_list", false);
		if (mHouse == null) {
			finish();
			return;
		}
		SupportBar bar = new SupportBar(this);
		bar.getTitle().setText("发布保真房源");
		
		mPublishView = (TextView)findViewByID(R.id.publishHouse);
		mRecView = findViewById(R.id.recView);
		mPayView = findViewById(R.id.payView);
		mRecMobile = (EditText)findViewByID(R.id.recMobile);
		mAgreeText = (TextView)findViewByID(R.id.agreeText);
		mCheckBox= (CheckBox)findViewByID(R.id.checkBox);
		mHouseContentText = (TextView)findViewByID(R.id.houseContentText);
		mHouseHintText = (TextView)findViewByID(R.id.houseHintText);
		mMoneyHintText = (TextView)findViewByID(R.id.moneyHintText);
		mIsAllHouseAd = (ImageView)findViewByID(R.id.isAllHouseAd);
		mNoAllHouseAd = (ImageView)findViewByID(R.id.noAllHouseAd);
		
		// init configures the views found above, so it must run after the lookups. showNeedNum
		// does its own lookups.
		init();
		showNeedNum();
	}
	
	private void init() {
		// Property types "1" and "2" take this branch, which also starts the special-city request.
		// The full-rent ad stays hidden here until that request's callback makes it visible.
		if(isAllRentHouse()) {
			loadOpenCity();
			initImage();
			mPayView.setVisibility(View.VISIBLE);
			mRecView.setVisibility(View.GONE);
			mHouseHintText.setVisibility(View.VISIBLE);
			mHouseHintText.setText(getString(R.string.publish_next_text));
			mMoneyHintText.setText(getString(R.string.publish_next_money1));
			mAgreeText.setText(getString(R.string.publish_pro_text1));
			mIsAllHouseAd.setVisibility(View.GONE);
			mHouseContentText.setText(getString(R.string.publish_next_content));
		}else {
			mPayView.setVisibility(View.VISIBLE);
			mRecView.setVisibility(View.GONE);
			mHouseHintText.setVisibility(View.VISIBLE);
			mHouseHintText.setText(getString(R.string.publish_next_text2));
			mMoneyHintText.setText(getString(R.string.publish_next_money2));
			mAgreeText.setText(getString(R.string.publish_pro_text1));
			mNoAllHouseAd.setVisibility(View.VISIBLE);
			mHouseContentText.setText(getString(R.string.publish_next_content));
		}
		
		if(!mIsHouseList) {
			mPublishView.setText("立即发布");
			
			mPublishView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkInfo()) {
						// After the first successful save mIsPublish is true. A repeated tap then
						// only requests the order again and does not save the house a second time.
						if(mIsPublish) {
							publishNext();
						}else {
							publishHouse();
						}
						
					}
				}
			});
		}else {
			new SupportBar(this).getTitle().setText("上架并支付");
			mPublishView.setText("上架并支付");
			mPublishView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkInfo()) {
						// Orders directly against the existing houseId, with the trimmed
						// recommender mobile, which may be empty.
						GetOrderLoader loader = new GetOrderLoader(PublishHouseNextActivity.this,mHouse.houseId,mRecMobile.getText().toString().trim());
						loader.execute();
					}
				}
			});
		}
		
		mAgreeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(isAllRentHouse()) {
					LoadWebViewActivity.open(getContext(), Host.BAOZHEN_HOUSE_URL, getString(R.string.publish_pro_text1));
				} else {
					LoadWebViewActivity.open(getContext(), Host.BAOZHEN_HOUSE_URL2, getString(R.string.publish_pro_text1));
				}
			}
		});
		
		findViewByID(R.id.pinganView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				LoadWebViewActivity.open(getContext(), Host.PINGAN_BANK_URL, "");
			}
		});
		
	}
	
	private void initImage() {
		if(isAllRentHouse()) {
			mIsAllHouseAd.setImageResource(R.drawable.publish_next_ad);
		}else {
			mIsAllHouseAd.setImageResource(R.drawable.publish_next_ad2);
		}
	}
	
	/**
	 * Calling equals on the literals means a null propertyType gives false, which selects the
	 * other branch.
	 */
	private boolean isAllRentHouse() {
		return "1".equals(mHouse.propertyType) || "2".equals(mHouse.propertyType);
	}
	
	/**
	 * The recommender mobile is optional. An empty value passes, while a non-empty one must match
	 * the mobile pattern and must differ from the logged-in user's mobile. Every passing case also
	 * needs the checkbox to be ticked. The order of the checks decides which toast appears: a
	 * malformed number reports the format error even when the box is unticked.
	 */
	private boolean checkInfo() {
		String recMobile = mRecMobile.getText().toString().trim();
		if(EmptyUtil.isEmpty(recMobile)||RegexUtil.isChineseMobilePhoneNumber(recMobile)) {
			User user = mData.getUserData().getLoginUser(false);
			if(!EmptyUtil.isEmpty(recMobile)&&recMobile.equals(user.mobile)) {
				ToastUtil.showShort("推荐人不能为自己");
				return false;
			}
			
			if(!mCheckBox.isChecked()) {
				ToastUtil.showShort("请先阅读并同意"+getString(R.string.publish_pro_text1));
				return false;
			}
			return true;
		}
		ToastUtil.showShort("手机号格式不正确");
		return false;
	}
	
	/**
	 * Pads TODAY_NEED_NUM with zeros on the left to five characters and puts one character in each
	 * view. For example, "37" gives num 3 and hint "000", so the text becomes "00037" and the
	 * views show 0, 0, 0, 3, 7. With five or more characters num is not positive, so nothing is
	 * added and the first five characters are shown.
	 */
	private void showNeedNum() {
		
		mNeedNumber1 = (TextView) findViewByID(R.id.demText01);
		mNeedNumber2 = (TextView) findViewByID(R.id.demText02);
		mNeedNumber3 = (TextView) findViewByID(R.id.demText03);
		mNeedNumber4 = (TextView) findViewByID(R.id.demText04);
		mNeedNumber5 = (TextView) findViewByID(R.id.demText05);
		
		String needNum = MainData.TODAY_NEED_NUM;
		String hint = "";
		int num = 5 - needNum.length();
		for(int i = 0;i<num;i++) {
			hint += "0";
		}
		
		needNum = hint + needNum;
		
		mNeedNumber1.setText(""+needNum.charAt(0));
		mNeedNumber2.setText(""+needNum.charAt(1));
		mNeedNumber3.setText(""+needNum.charAt(2));
		mNeedNumber4.setText(""+needNum.charAt(3));
		mNeedNumber5.setText(""+needNum.charAt(4));
		
	}
	
	private void publishHouse() {
		// The button is disabled while the save runs to block a second request. Each callback path
		// turns it back on.
		mPublishView.setEnabled(false);
		PublishHouseActivity.RentHouseLoader loader = new PublishHouseActivity.RentHouseLoader(this,mHouse,false,new PublishHouseActivity.OnLoadResultCallBack() {
			
			@Override
			public void onSuccess(ApiResponse<SimpleResult> result) {
				mPublishView.setEnabled(true);
				if(result != null && result.getEntity() != null) {
					// The returned houseId and mIsPublish are set before publishNext so that the
					// order request uses the new id and later taps skip the save.
					String houseId = result.getEntity().result.houseId;
					mHouse.houseId = houseId;
					mIsPublish = true;
					publishNext();
				}else {
					ToastUtil.showShort("发布失败");
				}
			}
			
			@Override
			public void onFailed(ApiResponse<SimpleResult> result) {
				ToastUtil.showShort("发布失败");
				mPublishView.setEnabled(true);
			}
			
			@Override
			public void onFailedForNet() {
				mPublishView.setEnabled(true);
			}
		});
		loader.execute();
	}
	
	private void publishNext() {
		final GetOrderLoader loader = new GetOrderLoader(this,mHouse.houseId,mRecMobile.getText().toString().trim());
		loader.execute();
	}
	
	/**
	 * Opens the screen in publish mode, with isHouseList set to false.
	 */
	public static void open(SupportActivity activity, House house) {
		open(activity, house, false);
	}
	
	public static void open(SupportActivity activity, House house, boolean isHouseList) {
		MainData data = (MainData) MainData.getInstance();
		Intent intent = new Intent(activity, PublishHouseNextActivity.class);
		// The house travels through the temporary memory store under "house", matching the
		// removeIntentObject call in onCreateSupport. The screen is started for a result so that
		// the caller gets the house back under REQUEST_CODE_NEXT.
		data.getTmpMemoryData().putIntentObject(intent, "house", house);
		intent.putExtra("extra_is_house_list", isHouseList);
		activity.startActivityForResult(intent, REQUEST_CODE_NEXT);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// A userPayResp of 0 on the logged-in user is handled like a successful payment. The value
		// is reset to -1 first, so a later restart does not return the result again.
		User user = mData.getUserData().getLoginUser(false);
		if (user != null && user.userPayResp == 0) {
			Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
			user.userPayResp = -1;
			openResultOk();
		}
	}
	
	/**
	 * Puts the house, now holding mOrderNo, back into the temporary memory store under "house" and
	 * finishes with RESULT_OK.
	 */
	private void openResultOk() {
		Intent intent = new Intent();
		mHouse.mOrderNo = mOrderNo;
		mData.getTmpMemoryData().putIntentObject(intent, "house", mHouse);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK, whatever the request code, returns the house and finishes. Other result
		// codes keep the screen open.
		if(resultCode == Activity.RESULT_OK) {
			openResultOk();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//----------------------------数据交互-------------------------------------------------------
	
	public static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
		
		private MainData mainData = (MainData) MainData.getInstance();
		private String mHouseId;
		private String mRecommendMobile;
		/**
		 * The activity is held only weakly. Every use goes through getSupportActivity or
		 * mActivityRef.get(), and either may return null once the activity has been collected.
		 */
		private WeakReference<PublishHouseNextActivity> mActivityRef;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		
		/**
		 * These two flags are read and written only under this object's lock. execute throws while
		 * a load is running and returns at once after a load has been recorded as successful.
		 */
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		public GetOrderLoader(PublishHouseNextActivity supportActivity, String houseId,String recommendMobile) {
			setFlagShow(7);
			mActivityRef = new WeakReference<PublishHouseNextActivity>(supportActivity);
			mHouseId = houseId;
			mRecommendMobile = recommendMobile;
		}
		
		private PublishHouseNextActivity getSupportActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}
		
		public void execute() {
			synchronized (this) {
				if (mIsLoading) throw new IllegalAccessError("加载已经发起，并且没有结束");
				if (mIsLoadSuccess) return;
				mIsLoading = true;
			}

			load();
		}
		
		/**
		 * Records the outcome and clears the dialog references under the lock, then dismisses the
		 * dialog outside the lock. Clearing mDialog also makes isAvailable return false.
		 */
		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");
				mIsLoadSuccess = success;
				mIsLoading = false;
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}

			if (dialog.isShowing()) dialog.dismiss();
		}
		
		/**
		 * The dialog's onCreate runs when show() is called. It looks up the dialog views, wires up
		 * the cancel and retry buttons, and sends the first request.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("正在连接...");
					TextView dialogTitle = (TextView) findViewByID(R.id.title);
					dialogTitle.setText("提示");

					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);

					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startAssestApi();
						}
					});

					startAssestApi();
				}
			};

			// The back key and outside touches cannot close the dialog. It goes away only through
			// the cancel button, which ends the load as failed, or through notifyLoadEnd after a
			// response.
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
		
		private void startAssestApi() {
			// The retry button stays hidden while a request is in flight. onShowEnd shows it again
			// after a network error.
			mDialogBtnRetry.get().setVisibility(View.GONE);

			PublishHouseNextActivity activity = getSupportActivity();
			if (activity != null) {
				BaoZhenPayOrderNoApi api = new BaoZhenPayOrderNoApi(this);
				// Needs a logged-in user, because the user id is read straight from
				// getLoginUser(false).
				api.setUserId(mainData.getUserData().getLoginUser(false).userId);
				api.setHouseId(mHouseId);
				api.setRecommendMobile(mRecommendMobile);
				api.execute(this);
			}
		}
		
		@Override
		public boolean isAvailable() {
			PublishHouseNextActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}
		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
			// A network error keeps the dialog open with retry shown and does not call
			// notifyLoadEnd. The loader stays in the loading state until a retry gets a response
			// or the user cancels.
			if (ExceptionUtil.isNetworkException(exception)) {
				if (mDialogText != null && mDialogBtnRetry != null) {
					TextView textView = mDialogText.get();
					View btnRetry = mDialogBtnRetry.get();
					if (textView != null && btnRetry != null) {
						textView.setText("网络错误\n解决问题后点击重试");
						btnRetry.setVisibility(View.VISIBLE);
					}
				}
			} else {
				PublishHouseNextActivity activity = getSupportActivity();
				if (activity != null) {
					String mOrderNo = "";
					String price = "";
					int status = -1;
					if (result != null && result.isOk()) {
						ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
						// A recommendResult of -7 or -10 rejects the recommender. Each gets its
						// own toast, and status stays -1.
						if (entity != null && entity.result.recommendResult == -7) {
							Toast.makeText(activity, "推荐用户未注册", Toast.LENGTH_SHORT).show();
						} else if (entity != null && entity.result.recommendResult == -10) {
							Toast.makeText(activity, "推荐人不能为自己", Toast.LENGTH_SHORT).show();
						} else if (entity != null) {
							status = 0;
							mOrderNo = entity.result.orderNo;
							price = entity.result.price;
						} else {
							Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
					}
					// Payment opens only when status is 0 and the order number is not empty. Any
					// other outcome also shows the failure toast, so a rejected recommender
					// produces two toasts.
					if (status == 0 && !EmptyUtil.isEmpty(mOrderNo)) {
						activity.mOrderNo = mOrderNo;
						Intent intent = new Intent(activity, PaymentActivity.class);
						intent.putExtra("extra_orderNo", mOrderNo);
						if(activity.isAllRentHouse()) {
							intent.putExtra("extra_payment_price_info",activity.getString(R.string.publish_pay_hint1));
						}else {
							intent.putExtra("extra_payment_price_info",activity.getString(R.string.publish_pay_hint2));
						}
						try {
							// The price is sent as an int. A price that is not numeric leaves this
							// extra out, and the payment screen still opens.
							intent.putExtra("extra_payment_price_num", Integer.parseInt(price));
						} catch (Exception e) {
						}
						activity.startActivityForResult(intent, CODE_BAO_ZHEN_PAY);
						Toast.makeText(activity, "获取订单号成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
					}
					// The load counts as successful whenever there was no exception, including
					// when no order number was obtained. A later execute on this same loader then
					// returns without loading.
					notifyLoadEnd(exception == null);
				}
			}
		}
		
	}
	
	
	
	
	
	//----------------------------加载数据-------------------------------------------------------
	public void loadOpenCity() {

		// Asks OpenCityApi for the data in FILE_NAME at version 0. The response reaches
		// OpenCityUICallback, which changes only the hint text and the ad visibility.
		OpenCityApi openCityApi = new OpenCityApi(this);

		openCityApi.setVersion(0);
		openCityApi.setFileName(FILE_NAME);

		openCityApi.execute(new OpenCityUICallback(this));
	}
	
	/**
	 * Holds the activity weakly. On a response with a result, it shows publish_next_text when the
	 * house city matches a special city and publish_next_text2 otherwise, and it also shows
	 * publish_next_text2 when the entity or result is null. The ad image is made visible whenever
	 * the activity is still there, even after an error.
	 */
	private static class OpenCityUICallback extends ApiRequestSocketUiCallback.UiCallback<OpenCityData.OpenCities> {
		private WeakReference<PublishHouseNextActivity> ref;

		public OpenCityUICallback(PublishHouseNextActivity activity) {
			setFlagShow(4);
			ref = WeakObject.create(activity);
		}

		@Override
		protected void onShowEnd(ApiResponse<OpenCityData.OpenCities> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			if (ref.get() != null) {
				// After an exception or a null response the hint text stays as init set it, and
				// only the ad visibility changes.
				if (exception == null && result != null) {
					if (result.getEntity() != null && result.getEntity().result != null) {
						OpenCityData.OpenCities openCity = result.getEntity().result;
						
						if(isClude(openCity.specialCity,ref.get().mHouse.cityName)) {
							ref.get().mHouseHintText.setText(ref.get().getString(R.string.publish_next_text));
						}else {
							ref.get().mHouseHintText.setText(ref.get().getString(R.string.publish_next_text2));
						}
						
					} else {
						ref.get().mHouseHintText.setText(ref.get().getString(R.string.publish_next_text2));
					}
				}
				ref.get().mIsAllHouseAd.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Returns false for a null or empty list or an empty city name. Otherwise a city matches
		 * when its name contains a special-city name, which also covers equal names. For example,
		 * "Shenzhen City" matches the entry "Shenzhen".
		 */
		private boolean isClude(List<OpenCityData.SpecialCity> specialCity,String cityName) {
			if(specialCity == null||specialCity.size()<=0) {
				return false;
			}
			if(EmptyUtil.isEmpty(cityName)) {
				return false;
			}
			for(int i = 0;i<specialCity.size();i++) {
				if(cityName.equals(specialCity.get(i).name)||cityName.indexOf(specialCity.get(i).name)!=-1) {
					return true;
				}
			}
			return false;
		}
	}
}
