/*
 * Shows a membership sign-up screen for rental property types. A radio group picks one of four
 * types, and the choice sets the deposit and rent texts, the picture, the join button label and a
 * type code. Tapping join runs GetOrderLoader, but only after the agreement box is ticked and a
 * login user is returned. GetOrderLoader shows a modal dialog, requests an order number for that
 * user and type code, and starts PaymentActivity for a result. A RESULT_OK payment result, or a
 * zero pay-response flag seen on restart, leads to openSuccess. DataLoader fills a paging banner
 * of recommended houses, and both loaders hold the activity only through a WeakReference.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.DongDongTuiJianHouseApi;
import com.quavozo.app.api.impl.DongDongUserPayOrderNoApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.viewpager.InfiniteImageTitlePageIndicator;
import com.quavozo.app.widget.viewpager.InfinitePagerAdapter;
import com.quavozo.app.widget.viewpager.InfiniteViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class DongDongHomeActivity extends SupportActivity {

	private CheckBox mCheckBox;
	private TextView mTextInfo1, mTextInfo2;
	private TextView mTextPrice1, mTextPrice4;
	private TextView mGuize_context;
	private InfiniteViewPager mViewPager;
	private InfiniteImageTitlePageIndicator mPagerIndicator;
	private TextView mTop_title_tv;
	private LoadingLayout mLoadingLayout;
	private ImageView mImgChange;
	private TextView mText_title0, mText_title1, mText_title2;
	private View mTextInfoView;
	private TextView mAddVipBtn;
	/**
	 * Text of the checked radio button, starting as the label used for index 0. It is inserted
	 * into the rule and info texts, so it must be updated before they are rebuilt.
	 */
	private String typeStr = "住宅&公寓";
	/**
	 * Type code sent to the order API: HOUSE, VILLADOM, SHOP or OFFICEBUILDING for radio index 0
	 * to 3. openSuccess also compares against it.
	 */
	private String typeEn = "HOUSE";

	/**
	 * Shared app data singleton, read here for the login user.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.dongdong_home_activity);
		setTitleBar();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setTitleBar() {
		SupportBar bar = new SupportBar(this);
		mTop_title_tv = bar.getTitle();
		mTop_title_tv
				.setText(getResources().getString(R.string.ddyj_top_name));
		// The right-hand title text is given a listener that opens the house list, but the view is
		// set to GONE at the end of this method, so it takes no taps while hidden.
		TextView top_right_tv = (TextView) findViewByID(R.id.saveText);
		top_right_tv.setText("更多房源");
		top_right_tv.setTextSize(14);
		top_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DongDongHomeActivity.this,
						DongDongHouseListActivity.class));
			}
		});
		top_right_tv.setVisibility(View.GONE);
	}

	private void initView() {
		findViewByID(R.id.ddyj_vip_guize).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		// Retry re-runs loadData, which builds a fresh DataLoader. The layout starts in the
		// success status, so the content shows at once without a spinner.
		mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
		mLoadingLayout
				.setRetryListener(new LoadingLayout.OnRetryListener() {
					@Override
					public void retry() {
						loadData();
					}
				});
		mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

		mCheckBox = (CheckBox) findViewByID(R.id.checkBox);
		mViewPager = (InfiniteViewPager) findViewByID(R.id.viewPager);
		mPagerIndicator = (InfiniteImageTitlePageIndicator) findViewByID(R.id.mPagerIndicator);
		mText_title0 = (TextView) findViewByID(R.id.text_title0);
		mText_title1 = (TextView) findViewByID(R.id.text_title1);
		mText_title2 = (TextView) findViewByID(R.id.text_title2);
		mAddVipBtn = (TextView) findViewByID(R.id.addVipBtnText);
		
		findViewByID(R.id.addVipBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The agreement box is checked before login, so an unticked box only shows
						// a toast. When getLoginUser(true) returns null, nothing more happens in
						// this handler.
						if(!mCheckBox.isChecked()){
							ToastUtil
							.showShort(getString(R.string.one_get_protocol));
						}else if (mData.getUserData().getLoginUser(true) != null) {
							// A new loader is made for each tap, so its guards only stop repeats
							// on that one instance.
							GetOrderLoader getOrderLoader = new GetOrderLoader(DongDongHomeActivity.this);
							getOrderLoader.execute();
						}
					}
				});

		mTextInfoView = findViewByID(R.id.mTextInfoView);
		mTextInfoView.setVisibility(View.GONE);

		mTextPrice1 = (TextView) findViewByID(R.id.textPrice1);
		mTextPrice4 = (TextView) findViewByID(R.id.textPrice2);
		mTextInfo1 = (TextView) findViewByID(R.id.textInfo1);
		mTextInfo2 = (TextView) findViewByID(R.id.textInfo2);

		mGuize_context = (TextView) findViewByID(R.id.guize_context);
		RadioGroup pub_house_Title = (RadioGroup) findViewByID(R.id.pub_house_Title);
		pub_house_Title
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// The type is chosen by child position: positions 0 and 1 use the house
						// pricing, 2 and 3 the shop pricing. Every child is cast to RadioButton,
						// so the group must hold only radio buttons, in this order.
						for (int j = 0; j < group.getChildCount(); j++) {
							View view = group.getChildAt(j);
							RadioButton btn = (RadioButton) view;
							if (btn.isChecked()) {
								// Set before the setInfoText call so the new label appears in the
								// rebuilt texts.
								typeStr = btn.getText().toString();
								if (j == 0
										|| j == 1)// "住宅&公寓","别墅"
								{
									setInfoTextHouse();
								} else// 商铺 写字楼
								{
									setInfoTextShop();
								}

								if (j == 0) { // 住宅&公寓
									typeEn = "HOUSE";
									// mImgChange is assigned further down in initView, which has
									// finished before any user selection can fire this listener.
									mImgChange
											.setImageResource(R.drawable.ddyj_home_02);
									mAddVipBtn.setText("加入"+getResources().getString(
											R.string.ddyj_btn_str1)+"租房会员");
								} else if (j == 1) {
									typeEn = "VILLADOM";
									mImgChange
											.setImageResource(R.drawable.ddyj_home_022);
									mAddVipBtn.setText("加入"+getResources().getString(
											R.string.ddyj_btn_str2)+"租房会员");
								} else if (j == 2) {
									typeEn = "SHOP";
									mImgChange
											.setImageResource(R.drawable.ddyj_home_023);
									mAddVipBtn.setText("加入"+getResources().getString(
											R.string.ddyj_btn_str3)+"租房会员");
								} else if (j == 3) {
									typeEn = "OFFICEBUILDING";
									mImgChange
											.setImageResource(R.drawable.ddyj_home_024);
									mAddVipBtn.setText("加入"+getResources().getString(
											R.string.ddyj_btn_str4)+"租房会员");
								}
								// Stops at the first checked button.
								break;
							}
						}

					}

				});


		mImgChange = (ImageView) findViewByID(R.id.imgChange);

		// The initial texts, picture and label match radio index 0 and the default typeStr and
		// typeEn.
		setInfoTextHouse();
		mImgChange.setImageResource(R.drawable.ddyj_home_02);
		mAddVipBtn.setText("加入"+getResources().getString(
				R.string.ddyj_btn_str1)+"租房会员");
		mGuize_context.setText(getResources().getString(
				R.string.ddyj_guize_context, 500, 1000, 25, typeStr));
	}

	/**
	 * House and villa pricing: pay 500, get 1000 in rent. The rule string gets 500, 1000, 25 and
	 * the current typeStr as format arguments.
	 */
	private void setInfoTextHouse() {
		mGuize_context.setText(getResources().getString(
				R.string.ddyj_guize_context, 500, 1000, 25,typeStr));
		
		mTextPrice1.setText("缴纳500元");
		mTextPrice4.setText("获得1000元租金");
		mTextInfo1.setText("成为" +typeStr+"会员房");
		mTextInfo2.setText("查看" + typeStr+"会员房"); 
	}

	/**
	 * Shop and office pricing doubles the house figures: 1000, 2000 and 50 go into the rule
	 * string.
	 */
	private void setInfoTextShop() {
		mGuize_context.setText(getResources().getString(
				R.string.ddyj_guize_context, 1000, 2000, 50,typeStr));
		mTextPrice1.setText("缴纳1000元");
		mTextPrice4.setText("获得2000元租金");
		mTextInfo1.setText("成为" +typeStr+"会员房");
		mTextInfo2.setText("查看" + typeStr+"会员房");
	}

	public static void open(Context context) {
		Intent intent = new Intent(context, DongDongHomeActivity.class);
		context.startActivity(intent);
	}

	private void loadData() {
		DataLoader dataLoader = new DataLoader(this);
		dataLoader.execute();
	}

	/**
	 * Fetches recommended houses for the banner. isAvailable reports true only while the
	 * referenced activity exists and its own isAvailable holds.
	 */
	private static class DataLoader extends
			ApiRequestSocketUiCallback.UiCallback<List<House>> implements
			Available {
		private WeakReference<DongDongHomeActivity> mActivityRef;
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;

		public DataLoader(DongDongHomeActivity supportActivity) {
			super();
			setFlagShow(7);
			mActivityRef = new WeakReference<DongDongHomeActivity>(
					supportActivity);
		}

		private DongDongHomeActivity getAddVipActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * One instance is not meant to be reused. A call while loading throws IllegalAccessError,
		 * and a call after success returns without a request. The flag is set inside the lock and
		 * the request is started outside it.
		 */
		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}

				if (mIsLoadSuccess) {
					return;
				}

				mIsLoading = true;
			}

			startAssestApi();
		}

		private void startAssestApi() {
			DongDongHomeActivity dongdongHomeActivity = getAddVipActivity();
			// If the activity has been collected, no request is sent.
			if (dongdongHomeActivity != null) {
				DongDongTuiJianHouseApi api = new DongDongTuiJianHouseApi(
						dongdongHomeActivity);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			DongDongHomeActivity activity = mActivityRef.get();
			return (activity != null) && activity.isAvailable();
		}

		@Override
		protected void onShowProgress(ApiResponse<List<House>> response,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowLoading(ApiResponse<List<House>> response,
				Exception exception, SocketApiResponse.SARespFrom from) {
			DongDongHomeActivity dongdongHomeActivity = getAddVipActivity();
			if (dongdongHomeActivity != null)
				dongdongHomeActivity.mLoadingLayout
						.setLoadingStatus(LoadingLayout.Status.loading);
		}

		@Override
		protected void onShowEnd(ApiResponse<List<House>> response,
				Exception exception, SocketApiResponse.SARespFrom from) {
			DongDongHomeActivity dongdongHomeActivity = getAddVipActivity();
			if (dongdongHomeActivity != null) {
				// A network error puts the layout in its failed state, whose retry runs loadData
				// again. Any other outcome, including a non-OK response or an empty result, ends
				// in the success status, and the banner is rebuilt only when at least one house
				// came back.
				if (ExceptionUtil.isNetworkException(exception)) {
					dongdongHomeActivity.mLoadingLayout
							.setLoadingStatus(LoadingLayout.Status.loading_failed);
				} else {
					List<House> mAds = new ArrayList<House>();
					if ((response != null) && response.isOk()
							&& response.getEntity() != null) {
						List<House> ads = response.getEntity().result;
						if (!EmptyUtil.isEmpty(ads)) {
							mAds = ads;
						}
					}
					if (mAds.size() > 0) {
						dongdongHomeActivity.updateData(mAds);
					}
					dongdongHomeActivity.mLoadingLayout
							.setLoadingStatus(LoadingLayout.Status.loading_success);
				}
			}
		}

	}

	/**
	 * Needs a non-empty list, since the first house fills the text rows. For example, 3 houses
	 * give an adapter of 3 wrapped for endless paging, while a single house hides the indicator
	 * and clears the page listener.
	 */
	private void updateData(final List<House> mlist) {
		updateDataTextView(mlist.get(0));
		DataAdapter adsAdapter = new DataAdapter(mlist);
		mViewPager.setAdapter(new InfinitePagerAdapter(adsAdapter));
		mPagerIndicator.setViewPager(mViewPager);
		mPagerIndicator
				.setOnTextDataChangeListener(new InfiniteImageTitlePageIndicator.OnTextDataChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						// arg0 indexes mlist directly, so the indicator must report positions
						// within 0 to size-1.
						updateDataTextView(mlist.get(arg0));
					}
				});
		if (mlist.size() == 1) {
			mViewPager.setOnPageChangeListener(null);
			mPagerIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: cityName A, districtName B, businessName C, floar 3 and allFloar 18 give "A-B-C"
	 * and "3/18|朝向…|…", with the orientation and renovation parts taken from House.
	 */
	private void updateDataTextView(final House ghouse) {
		mText_title0.setText(ghouse.cityName + "-" + ghouse.districtName + "-"
				+ ghouse.businessName);
		mText_title1.setText(ghouse.title);
		mText_title2.setText(ghouse.floar + "/" + ghouse.allFloar + "|朝向"
				+ ghouse.getOrientationStr() + "|" + ghouse.getRenovationStr());
	}

	private class DataAdapter extends PagerAdapter {
		private final List<House> mImgs;

		public DataAdapter(List<House> imgs) {
			mImgs = imgs;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new ImageView that is added to the container and returned as the page
			// key. That is why isViewFromObject compares by identity and destroyItem removes the
			// same object.
			final House item = mImgs.get(position);
			ImageView imageView;
			imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(imageView);
			// Loads the recommendation image URL and sets a placeholder resource. A tap opens the
			// detail page for that house's id.
			ImageLoader.display(item.ddRecommendUrl, imageView);
			imageView.setImageResource(R.drawable.default_loading_banner);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HouseDetailActivity.open(getContext(), item.houseId);
				}
			});
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Request code that ties PaymentActivity's result back to onActivityResult.
	 */
	public static final int REQUEST_CODE_PAY = 1000;
	/**
	 * Gets a payment order number inside a modal dialog with cancel and retry buttons, then hands
	 * the order to PaymentActivity.
	 */
	private static class GetOrderLoader extends
	ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>implements
			Available {
		private WeakReference<DongDongHomeActivity> mActivityRef;

		/**
		 * These exist only between load() and notifyLoadEnd(), which clears them. isAvailable()
		 * turns false once mDialog is null.
		 */
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		private boolean mIsLoadSuccess;
		private boolean mIsLoading;
		
		private MainData mainData = (MainData) MainData.getInstance();

		public GetOrderLoader(DongDongHomeActivity supportActivity) {
			super();
			setFlagShow(7);
			mActivityRef = new WeakReference<DongDongHomeActivity>(
					supportActivity);
		}

		private DongDongHomeActivity getSupportActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * Repeat calls are ignored while loading or after success, whereas DataLoader throws on a
		 * call made while loading.
		 */
		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					return;
				}

				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Acts only while mIsLoading is set, so a second call does nothing. State and dialog
		 * references are swapped out under the lock, and the dialog is dismissed outside it.
		 */
		private void notifyLoadEnd(boolean isSuccess) {
			Dialog dialog = null;
			synchronized (this) {
				if (!mIsLoading) {
					return;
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

		private void load() {
			// The request starts in the dialog's onCreate, after its views and weak references
			// exist, because startAssestApi reads the retry button reference.
			mDialog = new FreeDialog(mActivityRef.get(),
					R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					final TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("正在连接...");
					((TextView) findViewByID(R.id.title)).setText("提示");
					final View dialogBtnCancel = findViewByID(R.id.btnCancel);
					final View dialogBtnRetry = findViewByID(R.id.btnOk);

					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// cancel() triggers the OnCancelListener below, which ends the load as
							// failed. Back presses and outside touches are disabled, so this
							// button is how the user leaves while connecting.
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
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					GetOrderLoader.this.notifyLoadEnd(false);
				}
			});
			mDialog.show();

		}

		private void startAssestApi() {
			// Retry is hidden for each attempt, and onShowEnd shows it again after a network
			// error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			DongDongHomeActivity activity = getSupportActivity();
			if (activity != null) {
				DongDongUserPayOrderNoApi addvipApi = new DongDongUserPayOrderNoApi(activity);
				// Sends the login user's id and the activity's typeEn as it is when the request is
				// made.
				addvipApi.setUserId(mainData.getUserData()
						.getLoginUser(false).userId);
				addvipApi.setType(activity.typeEn);
				addvipApi.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			DongDongHomeActivity activity = mActivityRef.get();
			return ((activity != null) && activity.isAvailable())
					&& mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response,
				Exception exception, SocketApiResponse.SARespFrom from) {
			// A network error keeps the dialog open and the load in progress, shows a message and
			// the retry button, and does not call notifyLoadEnd.
			if (ExceptionUtil.isNetworkException(exception)) {
				if (mDialogText != null && mDialogBtnRetry != null) {
					final TextView textView = mDialogText.get();
					final View btnRetry = mDialogBtnRetry.get();
					if (textView != null && btnRetry != null) {
						textView.setText("网络错误\n解决问题后点击重试");
						btnRetry.setVisibility(View.VISIBLE);
					}
				}
			} else {
				DongDongHomeActivity activity = getSupportActivity();
				if (activity != null) {
					// Status 0 with a result starts payment. The price must be a decimal integer
					// string, for example "500" becomes 500, because Integer.parseInt throws
					// otherwise. Status -8 shows the already-member toast, and any other status
					// shows a generic failure toast.
					if (response != null && response.getStatusCode() == 0) {// 成功
						
						ApiResponse.Entity<SimpleOrderNoResult> dcBaseInfo = response.getEntity();
						if (dcBaseInfo != null && dcBaseInfo.result != null) {
							Intent intent = new Intent(activity, PaymentActivity.class);
							intent.putExtra("extra_orderNo", response.getEntity().result.orderNo);
							intent.putExtra("extra_payment_price_num", Integer.parseInt(response.getEntity().result.price));
							intent.putExtra("extra_payment_price_info", "租客加入租房会员");
							activity.startActivityForResult(intent, REQUEST_CODE_PAY);
						}
					}else{
						if(response != null && response.getStatusCode() == -8){
							Toast.makeText(activity, "操作失败,您已经是租房会员！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
						}
					}
					// The flag passed is whether exception is null, independent of the status
					// code, and the dialog is dismissed in either case.
					notifyLoadEnd(exception == null);
				}
			}
		}

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resetting the flag to -1 before openSuccess means a later restart does not repeat it for
		// the same value.
		User user = mData.getUserData().getLoginUser(false);
		if (user != null && user.userPayResp == 0) {
			Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
			user.userPayResp = -1;
			openSuccess();
		}
	}
	
	private void openSuccess() {
		// Whatever typeEn holds, the method ends by finishing the activity.
		if("VILLADOM".equals(typeEn)){
			//别墅
		}else if("SHOP".equals(typeEn)){
			//铺
		}else if("OFFICEBUILDING".equals(typeEn)){
			//写字楼
		}
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the payment request leads to openSuccess.
		if (requestCode == REQUEST_CODE_PAY) {
			if (resultCode == Activity.RESULT_OK) {
				openSuccess();
			}
		}
	}
}
