/*
 * Collects a rent payment to a chosen landlord: the user types an amount, may pick a rental
 * coupon, picks a landlord from a list screen, enters an SMS code and then a pay password. The
 * amount left after the user's subsidy and the coupon is recomputed on every edit into the shared
 * RentalInfoData, and RentalInfoView renders it. Submitting runs OnlineLoader, which posts the
 * payment behind a modal retry dialog. A -1002 status hands over to getOrderNoLoader, which
 * creates an order from the remainder and opens PaymentNewActivity. The order number it stores is
 * what payBackPage later passes to the success screen.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.UserPublishRentalCouponsApi;
import com.quavozo.app.api.impl.UserPublishRentalCouponsGetOrderNoApi;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.RentalCouponDetailEntry;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.FloatUtil;
import com.quavozo.app.util.PayPasswordUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.UseRentalCouponDialogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.MD5Util;
import support.vx.widget.FreeDialog;

/**
 * 支付房租
 */
public class RichUserPublishRentalCouponsActivity extends SupportActivity{
	/**
	 * Singleton app state; supplies the logged-in user, the subsidy amount and the temporary store
	 * through which the landlord list hands back its result.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	private SupportBar mSupportBar;
	/**
	 * Owns the coupon picker dialog; its listener, set in setOnSelectCouponListener, writes
	 * mCouponDetailEntry and refreshes the remainder.
	 */
	private UseRentalCouponDialogUtil mCouponDialogUtil;
	/**
	 * Holds every widget; it is created after mInfoData because its constructor reads
	 * mInfoData.userPrice and the user's mobile.
	 */
	private RentalInfoView mUserWithdrawInfoView;
	private RentalInfoData mInfoData;
	/**
	 * Landlord returned by the list screen; submit refuses to proceed while it is empty, and both
	 * loaders read its id and accountType.
	 */
	private LandlordEntity mLandlordEntity;
	/**
	 * Last captcha built by loadIvCode; isIvCodeInputOK compares typed text against it.
	 */
	private IvCode mIvCodeInstance;
	/**
	 * Identity of the newest SMS code request; each GetSmsCodeApiAvailable overwrites it, so only
	 * the latest request reports itself available.
	 */
	private Object mGetSmsCodeTag;
	/**
	 * Selected coupon, or null for none; its price string is parsed as an integer wherever it is
	 * used.
	 */
	private RentalCouponDetailEntry mCouponDetailEntry;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_rich_user_publish_rental_coupons);
		mSupportBar = new SupportBar(getContext());
		mSupportBar.getTitle().setText("支付房租");
		mCouponDialogUtil = new UseRentalCouponDialogUtil(getContext());
		// The data must exist before RentalInfoView is built, since initView formats userPrice and
		// the user's mobile from it.
		mInfoData = new RentalInfoData();
		mInfoData.mUser = mData.getUserData().getLoginUser(false);
		mInfoData.userPrice = mData.getUserPrice();
		mUserWithdrawInfoView = new RentalInfoView();
		// loadIvCode and the coupon listener both touch mUserWithdrawInfoView, so they run only
		// after it exists.
		loadIvCode();
		setOnSelectCouponListener();
	}

	private void setOnSelectCouponListener(){
		mCouponDialogUtil.setOnSelectCouponListener(new UseRentalCouponDialogUtil.OnSelectCouponListener() {
			@Override
			public void onSelectCoupon(RentalCouponDetailEntry couponDetailEntry) {
				// A null entry, or one with no name-price text, clears the choice, empties the
				// label and recomputes the remainder without a coupon.
				if(EmptyUtil.isEmpty(couponDetailEntry) || EmptyUtil.isEmpty(couponDetailEntry.getCouponNamePrice())){
					mCouponDetailEntry = null;
					mUserWithdrawInfoView.RentalCouponPrice.setText("");
					mUserWithdrawInfoView.getFriendPrice();
					return;
				}
				// A coupon is accepted only when the typed rent is at least its price: with rent
				// 100 a coupon of 50 is kept; with rent 40 it is refused with a toast and the
				// previous choice stays. mPriceStr is filled by the picker's click handler before
				// the dialog opens.
				if(Float.parseFloat(mInfoData.mPriceStr)>=Integer.parseInt(couponDetailEntry.price)){
					mCouponDetailEntry = couponDetailEntry;
					mUserWithdrawInfoView.RentalCouponPrice.setText(couponDetailEntry.getCouponNamePrice());
					mUserWithdrawInfoView.getFriendPrice();
				}else{
					ToastUtil.showShort("租房券金额必须小于支付房租金额才能使用");
				}
			}

			@Override
			public void onCouponList(List<RentalCouponDetailEntry> couponDetailEntryList) {
				// A null or empty list disables the selector and shows a hint; a non-empty list
				// enables it again.
				if(couponDetailEntryList == null || couponDetailEntryList.size() <= 0) {
					mUserWithdrawInfoView.mSelectRentalCoupon.setEnabled(false);
					mUserWithdrawInfoView.RentalCouponPrice.setHint("暂无可用租房券");
				}else{
					mUserWithdrawInfoView.mSelectRentalCoupon.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Starts this screen, putting userPrice under the extra key shown.
	 */
	public static void open(Context context , float userPrice) {
		Intent intent = new Intent(context, RichUserPublishRentalCouponsActivity.class);
		intent.putExtra("extra_payment_price_num_string",userPrice);
		context.startActivity(intent);
	}

	/**
	 * Form state shared by the view, the coupon listener and both loaders. mPriceStr is the rent
	 * as typed, mSafeCode the SMS code, uniquePayCode the raw pay password (hashed with MD5 only
	 * when sent), userPrice the subsidy, friendPrice the amount left after subsidy and coupon, and
	 * orderNo the order created by getOrderNoLoader.
	 */
	public class RentalInfoData {
		private User mUser;
		private String mPriceStr;
		private String mSafeCode;
		private String uniquePayCode;
		private float userPrice;
		private float friendPrice;
		private String orderNo;

	}

	/**
	 * Looks up every widget once and wires the listeners. As an inner class it reads and writes
	 * the activity's mInfoData and mCouponDetailEntry directly.
	 */
	public class RentalInfoView {
		private EditText mIvCode;
		private TextView mPhoneNumber;
		private EditText mSmsCode;
		private EditText mPrice;
		private View mSelectRentalCoupon;

		private ImageView mIvCodeImage;
		private ImageView mRefreshIvCodeImage;

		/**
		 * Guards the refresh icon: true from a click until setIvCode installs the new image, so
		 * repeated taps do not start overlapping captcha builds.
		 */
		private boolean mIsRefresh = false;

		private View mGetSmsCodeBtn;
		private TextView mGetSmsCodeBtnText;

		private TextView RentalCouponPrice;

		private TextView friendName;
		private TextView friendMobile;
		private TextView friendAddress;
		private TextView accountTypeName;
		private TextView zfbName;
		private TextView zfbId;
		private TextView accountId;

		private TextView accountName;
		private TextView cityName;
		private TextView bankName;
		private TextView subBankName;
		private TextView kyjId;

		private View zfbView;
		private View kyjView;
		private View bankView;
		private View mSumbit;
		private TextView friendPrice;
		private TextView sumPrice;
		private TextView userPrice;
		private View LandlordDetails;
		private TextView houseApart;
		private TextView housePrice;
		private TextView friendArea;

		public RentalInfoView() {
			initView();
		}

		public void initView() {
			friendName = (TextView) findViewByID(R.id.friendName);
			mSelectRentalCoupon = findViewByID(R.id.selectRentalCoupon);
			RentalCouponPrice = (TextView) findViewByID(R.id.RentalCouponPrice);
			kyjView = findViewByID(R.id.kyjView);
			userPrice = (TextView) findViewByID(R.id.userPrice);
			zfbView = findViewByID(R.id.zfbView);
			friendPrice = (TextView) findViewByID(R.id.friendPrice);
			sumPrice = (TextView) findViewByID(R.id.sumPrice);
			bankView = findViewByID(R.id.bankView);
			friendMobile = (TextView) findViewByID(R.id.friendMobile);
			friendArea = (TextView) findViewByID(R.id.friendArea);
			friendAddress = (TextView) findViewByID(R.id.friendAddress);
			accountTypeName = (TextView) findViewByID(R.id.accountTypeaName);
			zfbName = (TextView) findViewByID(R.id.zfbName);
			zfbId = (TextView) findViewByID(R.id.zfbId);
			accountId = (TextView) findViewByID(R.id.accountId);
			accountName = (TextView) findViewByID(R.id.accountName);
			cityName = (TextView) findViewByID(R.id.cityName);
			bankName = (TextView) findViewByID(R.id.bankName);
			subBankName = (TextView) findViewByID(R.id.subBankName);
			kyjId = (TextView) findViewByID(R.id.kyjId);
			LandlordDetails = findViewByID(R.id.LandlordDetails);
			mPrice = (EditText) findViewByID(R.id.price);
			houseApart = (TextView) findViewByID(R.id.houseApart);
			housePrice = (TextView) findViewByID(R.id.housePrice);
			// The account widgets, including the captcha refresh icon, are looked up here, before
			// any listener below is attached to them.
			initUserAccountInfoView();
			userPrice.setText(mInfoData.userPrice + "元");

			// Normalises the amount on every keystroke and keeps the remainder current. Calling
			// setText inside the watcher fires it again with the corrected text, so each
			// correction is finished by that nested call.
			mPrice.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Empty input is treated as 0, so the parse below never sees an empty string.
					if (EmptyUtil.isEmpty(s)) {
						s = "0";
					}
					// More than two digits after the point are cut: "12.345" has 6 - 1 - 2 = 3
					// decimals, so it becomes "12.34" and the cursor moves to the end.
					if (s.toString().contains(".")) {
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 3);
							mPrice.setText(s);
							mPrice.setSelection(s.length());
						}
					}

					// A lone point becomes "0." with the cursor after it.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						mPrice.setText(s);
						mPrice.setSelection(2);
					}

					// A leading zero not followed by a point collapses to "0": typing "05" leaves
					// "0" and returns here, since the nested call has already handled the new
					// text.
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							mPrice.setText(s.subSequence(0, 1));
							mPrice.setSelection(1);
							return;
						}
					}
					float price = Float.parseFloat(s.toString());
					// Lowering the rent below the chosen coupon's price drops the coupon, e.g. a
					// coupon of 50 with the rent changed to 40.
					if(!EmptyUtil.isEmpty(mCouponDetailEntry) && price<Integer.parseInt(mCouponDetailEntry.price)){
						mCouponDetailEntry = null;
						RentalCouponPrice.setText("");
					}
					// While the rent is below the subsidy, the remainder is 0.
					if (mInfoData.userPrice > price) {
						mInfoData.mPriceStr = s.toString();
						mInfoData.friendPrice = 0;
						initFriendPrice(0, friendPrice);
					} else {
						// Otherwise the remainder is rent minus subsidy minus coupon, computed by
						// getFriendPrice.
						mInfoData.mPriceStr = s.toString();
						getFriendPrice();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// Shows a remainder of 0 before anything is typed.
			initFriendPrice(0, friendPrice);

			mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the spin animation and a new captcha build; setIvCode later stops the
					// spin and clears mIsRefresh.
					if (!mIsRefresh) {
						mIsRefresh = true;
						Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
						mRefreshIvCodeImage.startAnimation(anim);
						loadIvCode();
					}
				}
			});

			friendName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RichUserPublishRentalCouponsActivity.this, LandlordListActivity.class);
					// Request code 1 marks the landlord list; onActivityResult reads the chosen
					// landlord back for that code.
					startActivityForResult(intent, 1);
				}
			});

			mSumbit = findViewByID(R.id.sumbit);
			mSumbit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Re-reads the amount and the SMS code from the fields at click time, so the
					// loader sends exactly what is on screen.
					mInfoData.mPriceStr = mPrice.getText().toString();
					mInfoData.mSafeCode = mSmsCode.getText().toString().trim();
					// Checks run in order and stop at the first failure: empty amount, below 10,
					// above 50000, no landlord. E.g. "9.5" fails the second check, while "50000"
					// passes the third.
					if (EmptyUtil.isEmpty(mInfoData.mPriceStr)) {
						ToastUtil.showShort("请输入支付房租金额");
					} else if (Double.valueOf(mInfoData.mPriceStr) < 10) {
						ToastUtil.showShort("支付房租金额不能小于10");
					} else if (Double.valueOf(mInfoData.mPriceStr) > 50000) {
						ToastUtil.showShort("单笔最多支付5万");
					} else if (EmptyUtil.isEmpty(mLandlordEntity)) {
						ToastUtil.showShort("请选择房东");
					} else {
						// The password is stored and OnlineLoader started only after
						// PayPasswordUtil reports one; each submit builds a new loader instance.
						new PayPasswordUtil(new PayPasswordUtil.OnPayPasswordListener() {
							@Override
							public void onCheckPassword(String pwd) {
								mInfoData.uniquePayCode = pwd;
								new OnlineLoader(RichUserPublishRentalCouponsActivity.this).execute();
							}
						} ,RichUserPublishRentalCouponsActivity.this);

					}

				}
			});

			mSelectRentalCoupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens only once an amount is present, since onSelectCoupon
					// compares the coupon against mPriceStr.
					mInfoData.mPriceStr = mPrice.getText().toString();
					if (EmptyUtil.isEmpty(mInfoData.mPriceStr)) {
						mHandlerUi.post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showShort("请输入支付房租金额");
							}
						});
					} else {
						mCouponDialogUtil.show();
					}

				}
			});
		}


		/**
		 * Computes rent - subsidy - coupon, passes it through FloatUtil.getTowFloat and stores it
		 * in friendPrice. Example: rent 1000, subsidy 300 and coupon 50 give 650. Does nothing
		 * while no amount has been typed.
		 */
		private void getFriendPrice() {
			if(!EmptyUtil.isEmpty(mInfoData.mPriceStr)){
				mInfoData.friendPrice = FloatUtil.getTowFloat(Float.parseFloat(mInfoData.mPriceStr) - mInfoData.userPrice - getCouPonPrice());
				initFriendPrice(mInfoData.friendPrice, friendPrice);
			}

		}

		/**
		 * Negative remainders show as 0 only on screen: with rent 320, subsidy 300 and coupon 50,
		 * mInfoData.friendPrice holds -30 while both labels show 0.
		 */
		private void initFriendPrice(float friendPrice, TextView friendPriceView) {
			if (friendPrice < 0) {
				friendPrice = 0;
			}
			friendPriceView.setText(Html
					.fromHtml("可使用租房补贴金额（<font color='#FF0000'>"
							+ FloatUtil.getTowFloat(mInfoData.userPrice)
							+ "元</font>）,您还需要支付（<font color='#FF0000'>"
							+ friendPrice + "元</font>）"));
			sumPrice.setText(Html.fromHtml("您还需要支付（<font color='#FF0000'>"
					+ friendPrice + "元</font>）"));
		}

		/**
		 * Looks up the captcha, phone and SMS widgets and fills the phone from the logged-in user,
		 * so mInfoData.mUser must be set before this runs.
		 */
		private void initUserAccountInfoView() {
			mIvCode = (EditText) findViewByID(R.id.ivCodeEdit);
			mPhoneNumber = (TextView) findViewByID(R.id.phoneNumberEdit);
			mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);
			mIvCodeImage = (ImageView) findViewByID(R.id.ivCodeImage);
			mRefreshIvCodeImage = (ImageView) findViewByID(R.id.refreshCodeImage);

			mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
			mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);

			mPhoneNumber.setText(mInfoData.mUser.mobile);

			mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mIsRefresh) {
						mIsRefresh = true;
						Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
						mRefreshIvCodeImage.startAnimation(anim);
						loadIvCode();
					}
				}
			});

			mIvCode.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getSmsCode();
				}

			});
		}
	}

	/**
	 * Counts down 180 seconds on the button text, re-posting itself to mHandlerUi every second.
	 * Remaining seconds use integer division: after 5500 ms the text shows (180000 - 5500) / 1000
	 * = 174. When the time is up the button is enabled again.
	 */
	private class GetSmsCodeTextCounter implements Runnable {

		private final long mMaxTime = 180 * 1000;
		private long mStartTime;

		/**
		 * Records the start time, disables the button and shows the full 180 seconds before the
		 * first tick, one second later.
		 */
		public void restart() {
			mStartTime = System.currentTimeMillis();
			mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
			String content = "(" + mMaxTime / 1000 + "秒)重新获取";
			mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(content);
			mHandlerUi.postDelayed(this, 1000);
		}

		@Override
		public void run() {
			System.out.println("GetSmsCodeTextCounter " + RichUserPublishRentalCouponsActivity.this);
			long interval = System.currentTimeMillis() - mStartTime;
			if (interval < mMaxTime) {
				String content = "(" + (mMaxTime - interval) / 1000 + "秒)重新获取";
				mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(content);
				mHandlerUi.postDelayed(this, 1000);
			} else {
				mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(true);
				mUserWithdrawInfoView.mGetSmsCodeBtnText.setText("重新获取");
			}
		}

	}

	/**
	 * Disables the button and starts the countdown before sending, so the button stays off while
	 * the request is in flight. The send type and the logged-in mobile go to SmsCodeApi; the
	 * Available object decides whether the result is still wanted.
	 */
	private void getSmsCode() {
		mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
		new GetSmsCodeTextCounter().restart();
		Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();

		SmsCodeApi smsCodeApi = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
		smsCodeApi.setMobile(mInfoData.mUser.mobile);
		smsCodeApi.setSendType("CODE_DRAW_MONEY");
		smsCodeApi.execute(new GetSmsCodeApiCallback(this));
	}


	/**
	 * Builds the captcha off the UI thread with the resource colours, then hands it to the UI
	 * thread after a one-second delay through setIvCode.
	 */
	private void loadIvCode() {
		mHandlerBackground.post(new Runnable() {
			@Override
			public void run() {
				IvCode.Builder builder = new IvCode.Builder();
				builder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
				builder.setTextColor(getResources().getColor(R.color.ivcode_text));
				final IvCode ivCode = builder.build();
				mHandlerUi.postDelayed(new Runnable() {
					@Override
					public void run() {
						setIvCode(ivCode);
					}
				}, 1000);
			}
		});
	}

	/**
	 * Runs on the UI thread: stores the captcha for isIvCodeInputOK, shows its bitmap, and ends
	 * the refresh state by clearing mIsRefresh and the spin animation.
	 */
	private void setIvCode(IvCode ivCode) {
		Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
		mIvCodeInstance = ivCode;
		mUserWithdrawInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
		mUserWithdrawInfoView.mIsRefresh = false;
		mUserWithdrawInfoView.mRefreshIvCodeImage.clearAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the landlord list. The landlord is removed from the temporary store under
		// "plot_info", so it can be read only once, and the UI is filled only when one came back.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

			mLandlordEntity = (LandlordEntity) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
			if (!EmptyUtil.isEmpty(mLandlordEntity)) {
				uploadUi();
			}
		}

		// Code 100 with RESULT_OK goes to the success screen through payBackPage.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			payBackPage();
		}
	}

	/**
	 * Fills the landlord card, then shows one account panel by accountType: 0 the zfb panel, 1 the
	 * bank panel with the card number spaced by TextViewUtil, any other value the kyj panel, whose
	 * id label shows accountName.
	 */
	private void uploadUi() {
		mUserWithdrawInfoView.LandlordDetails.setVisibility(View.VISIBLE);
		mUserWithdrawInfoView.friendName.setText(mLandlordEntity.friendName);
		mUserWithdrawInfoView.friendMobile.setText(mLandlordEntity.friendMobile);
		mUserWithdrawInfoView.friendAddress.setText(mLandlordEntity.friendAddress);
		mUserWithdrawInfoView.accountTypeName.setText(mLandlordEntity.getAccountTypeName());
		mUserWithdrawInfoView.houseApart.setText(mLandlordEntity.houseApart);
		mUserWithdrawInfoView.housePrice.setText(mLandlordEntity.rentPrice);
		mUserWithdrawInfoView.friendArea.setText(mLandlordEntity.friendProvinceName + "-" + mLandlordEntity.friendCityName + "-" + mLandlordEntity.friendAreaName);
		if (mLandlordEntity.accountType == 0) {
			mUserWithdrawInfoView.zfbView.setVisibility(View.VISIBLE);
			mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
			mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
			mUserWithdrawInfoView.zfbName.setText(mLandlordEntity.accountName);
			mUserWithdrawInfoView.zfbId.setText(mLandlordEntity.accountId);
		} else if (mLandlordEntity.accountType == 1) {
			mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
			mUserWithdrawInfoView.bankView.setVisibility(View.VISIBLE);
			mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
			mUserWithdrawInfoView.accountId.setText(TextViewUtil.bankCardNumAddApace(mLandlordEntity.accountId));
			mUserWithdrawInfoView.accountName.setText(mLandlordEntity.accountName);
			mUserWithdrawInfoView.cityName.setText(mLandlordEntity.getBankCityName());
			mUserWithdrawInfoView.bankName.setText(mLandlordEntity.bankName);
			mUserWithdrawInfoView.subBankName.setText(mLandlordEntity.subBankName);
		} else {
			mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
			mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
			mUserWithdrawInfoView.kyjView.setVisibility(View.VISIBLE);
			mUserWithdrawInfoView.kyjId.setText(mLandlordEntity.accountName);
		}
	}

	/**
	 * Returns false until a captcha exists; otherwise compares the trimmed input with the captcha
	 * text ignoring case, so "ab12" matches "AB12".
	 */
	private boolean isIvCodeInputOK() {
		boolean isOK = false;
		IvCode ivCode = mIvCodeInstance;
		if (ivCode == null){
			isOK = false;
		}else {
			String ivCodeInput = mUserWithdrawInfoView.mIvCode.getText().toString().trim();
			isOK = ivCode.getText().equalsIgnoreCase(ivCodeInput);
		}
		return isOK;
	}

	/**
	 * Ties one SMS request to the activity weakly. The constructor writes its fresh tag into the
	 * activity, so a later request replaces it; isAvailable then turns false for the earlier one,
	 * as it does once the activity is gone.
	 */
	private static class GetSmsCodeApiAvailable extends WeakAvailable {
		private Object mGetSmsCodeTag = new Object();

		public GetSmsCodeApiAvailable(RichUserPublishRentalCouponsActivity activity) {
			super(activity);
			activity.mGetSmsCodeTag = mGetSmsCodeTag;
		}

		@Override
		public boolean isAvailable() {
			boolean isAvailable = false;
			if (super.isAvailable()) {
				RichUserPublishRentalCouponsActivity activity = (RichUserPublishRentalCouponsActivity) getObject();
				isAvailable = (activity != null) && (mGetSmsCodeTag == activity.mGetSmsCodeTag);
			}
			return isAvailable;
		}
	}

	/**
	 * Reports the SMS result as toasts. It holds the activity weakly and returns quietly once the
	 * activity has been collected. Status 0 shows nothing, -501 shows check_info1, and otherwise
	 * an exception or a generic failure toast is shown.
	 */
	private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
		private WeakObject<RichUserPublishRentalCouponsActivity> mActivity;

		public GetSmsCodeApiCallback(RichUserPublishRentalCouponsActivity activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

		private RichUserPublishRentalCouponsActivity getUserPublishRentalCouponsActivity(){
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception exception, SocketApiResponse.SARespFrom sarespFrom) {
			RichUserPublishRentalCouponsActivity activity = getUserPublishRentalCouponsActivity();
			if(activity==null){
				return;
			}
			if (apiResponse != null && apiResponse.getStatusCode() == 0) {

			} else if(apiResponse!=null && apiResponse.getStatusCode()==-501){
				Toast.makeText(activity, R.string.check_info1, Toast.LENGTH_SHORT).show();
			} else if (exception != null) {
				Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo value, Exception exception, SocketApiResponse.SARespFrom from) {

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		User user = mData.getUserData().getLoginUser(false);
		// Returning to this screen while the logged-in user's userPayResp is 0 is taken as a
		// finished payment and opens the success screen.
		if (user != null && user.userPayResp == 0) {
			Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
			payBackPage();
		}
	}

	/**
	 * Coupon value as an int, or 0 without one; Integer.parseInt throws NumberFormatException for
	 * a price such as "50.5".
	 */
	private int getCouPonPrice(){
		return EmptyUtil.isEmpty(mCouponDetailEntry) ? 0 : Integer.parseInt(mCouponDetailEntry.price);
	}

	/**
	 * Opens the success screen with the order number from getOrderNoLoader and the landlord's
	 * account type, so mLandlordEntity must be set.
	 */
	private void payBackPage(){
		RentalCouponsUsedSuccessfulActivity.open(getContext(),mInfoData.orderNo,mLandlordEntity.accountType);
	}

	/**
	 * Posts the payment behind a modal dialog with cancel and retry. execute marks the loader busy
	 * and shows the dialog, whose onCreate sends the first request. A network error leaves the
	 * dialog open with retry; any other end maps the status to a toast or a next step and closes
	 * through notifyLoadEnd.
	 */
	private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

		private WeakReference<RichUserPublishRentalCouponsActivity> mActivityRef = null;

		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		private boolean mIsLoading;
		private boolean mIsLoadSuccess;

		public OnlineLoader(RichUserPublishRentalCouponsActivity supportActivity) {
			setFlagShow(7);

			mActivityRef = new WeakReference<RichUserPublishRentalCouponsActivity>(supportActivity);
		}

		private RichUserPublishRentalCouponsActivity getPerfectInformationActivity() {
			return (mActivityRef == null ? null : mActivityRef.get());
		}

		/**
		 * Refuses a second start while a load runs by throwing IllegalAccessError, and does
		 * nothing once a load has succeeded.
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

			load();
		}

		/**
		 * Must follow execute, and throws if no load is running. Records the outcome, detaches the
		 * dialog and its widget references under the lock and dismisses the dialog outside it, so
		 * isAvailable is false from then on.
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
		 * Back and outside touches cannot dismiss the dialog; only its cancel button ends it, and
		 * cancel() fires the cancel listener, which closes the load as failed.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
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

					// 加载首次
					startAssestApi();
				}
			};

			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		/**
		 * Hides retry until the next network error, then sends mobile, user id, amount, SMS code,
		 * landlord id, the coupon code if one is chosen and the MD5 of the pay password. Nothing
		 * is sent if the activity is gone.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);

			RichUserPublishRentalCouponsActivity activity = getPerfectInformationActivity();
			if (activity != null) {
				UserPublishRentalCouponsApi api = new UserPublishRentalCouponsApi(this, true);
				api.setMobile(activity.mData.getUserData().getLoginUser(false).mobile);
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
				api.setPrice(activity.mInfoData.mPriceStr);
				api.setSafeCode(activity.mInfoData.mSafeCode);
				api.setBankId(activity.mLandlordEntity.id);
				if(!EmptyUtil.isEmpty(activity.mCouponDetailEntry)){
					api.setCouponCode(activity.mCouponDetailEntry.couponCode);
				}
				api.setUniquePayCode(MD5Util.md5(activity.mInfoData.uniquePayCode));
				api.execute(this);
			}
		}

		/**
		 * True only while the activity is alive and available and the dialog is still attached;
		 * notifyLoadEnd nulls the dialog.
		 */
		@Override
		public boolean isAvailable() {
			boolean isAvailable = false;
			RichUserPublishRentalCouponsActivity perfactInformationActivity = mActivityRef.get();
			if (perfactInformationActivity != null) {
				if (perfactInformationActivity.isAvailable()) {
					if (mDialog != null) {
						isAvailable = true;
					}
				}
			}
			return isAvailable;
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apim, Exception apie, SocketApiResponse.SARespFrom saRespFrom) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				dialogText.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apim, ProgressInfo progressInfo, Exception apie, SocketApiResponse.SARespFrom saRespFrom) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				// Progress appears only above 0 percent; at 0 the plain loading text stays.
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					dialogText.setText("正在执行操作..." + p + "%");
				}
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apim, Exception apie, SocketApiResponse.SARespFrom saRespFrom) {
			// A network exception keeps the load open: the dialog says so and shows retry, which
			// calls startAssestApi again.
			if (ExceptionUtil.isNetworkException(apie)) {
				TextView dialogText = mDialogText.get();
				View dialogBtnRetry = mDialogBtnRetry.get();
				if (dialogText != null && dialogBtnRetry != null) {
					// 网络错误弹框
					dialogText.setText("网络错误\n解决问题后点击重试");
					dialogBtnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				RichUserPublishRentalCouponsActivity activity = getPerfectInformationActivity();
				if (activity != null) {
					if (apim != null) {
						// Status 0 opens the success screen with an empty order number, and -1002
						// passes to getOrderNoLoader, which creates an order. Other listed codes
						// show their toast; unknown codes and a null response ask the user to
						// check the form.
						if (apim.getStatusCode() == 0) {
							RentalCouponsUsedSuccessfulActivity.open(activity, "", activity.mLandlordEntity.accountType);
						} else if (apim.getStatusCode() == -3057){
							Toast.makeText(activity, "支付密码错误", Toast.LENGTH_SHORT).show();
						}else if (apim.getStatusCode() == -7){
							Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
						}else if (apim.getStatusCode() == -2){
							Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
						}else if (apim.getStatusCode() == -1002){
							new getOrderNoLoader(activity).execute();
						}else if (apim.getStatusCode() == -8){
							Toast.makeText(activity, "不能对自己使用租房补贴", Toast.LENGTH_SHORT).show();
						}else if (apim.getStatusCode() == -2006) {
							Toast.makeText(activity, R.string.check_one_wrong, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
					}
					// The load counts as successful whenever no exception arrived, even after an
					// error status, so this instance will not run again.
					notifyLoadEnd(apie == null);
				}

			}
		}

	}

	/**
	 * Same dialog and lifecycle as OnlineLoader, but it creates an order through
	 * UserPublishRentalCouponsGetOrderNoApi and opens PaymentNewActivity for it.
	 */
	private static class getOrderNoLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

		private WeakReference<RichUserPublishRentalCouponsActivity> mActivityRef = null;

		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		private boolean mIsLoading;
		private boolean mIsLoadSuccess;

		public getOrderNoLoader(RichUserPublishRentalCouponsActivity supportActivity) {
			setFlagShow(7);

			mActivityRef = new WeakReference<RichUserPublishRentalCouponsActivity>(supportActivity);
		}

		private RichUserPublishRentalCouponsActivity getPerfectInformationActivity() {
			return (mActivityRef == null ? null : mActivityRef.get());
		}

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

			load();
		}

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

		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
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

					// 加载首次
					startAssestApi();
				}
			};

			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		/**
		 * Sends user id, landlord id, the remainder, the full typed amount and the coupon code if
		 * one is chosen.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);

			RichUserPublishRentalCouponsActivity activity = getPerfectInformationActivity();
			if (activity != null) {
				UserPublishRentalCouponsGetOrderNoApi api = new UserPublishRentalCouponsGetOrderNoApi(this);
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
				api.setBankId(activity.mLandlordEntity.id);
				// The remainder sent is friendPrice as last computed.
				api.setRechargePrice("" + activity.mInfoData.friendPrice);
				api.setWillPayPrice(activity.mInfoData.mPriceStr);
				if(!EmptyUtil.isEmpty(activity.mCouponDetailEntry)){
					api.setCouponCode(activity.mCouponDetailEntry.couponCode);
				}
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			boolean isAvailable = false;
			RichUserPublishRentalCouponsActivity perfactInformationActivity = mActivityRef.get();
			if (perfactInformationActivity != null) {
				if (perfactInformationActivity.isAvailable()) {
					if (mDialog != null) {
						isAvailable = true;
					}
				}
			}
			return isAvailable;
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apim, Exception apie, SocketApiResponse.SARespFrom saRespFrom) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				dialogText.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apim, ProgressInfo progressInfo, Exception apie, SocketApiResponse.SARespFrom saRespFrom) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					dialogText.setText("正在执行操作..." + p + "%");
				}
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apim, Exception apie, SocketApiResponse.SARespFrom saRespFrom) {
			if (ExceptionUtil.isNetworkException(apie)) {
				TextView dialogText = mDialogText.get();
				View dialogBtnRetry = mDialogBtnRetry.get();
				if (dialogText != null && dialogBtnRetry != null) {
					// 网络错误弹框
					dialogText.setText("网络错误\n解决问题后点击重试");
					dialogBtnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				RichUserPublishRentalCouponsActivity activity = getPerfectInformationActivity();
				if (activity != null) {
					if (apim != null) {
						if (apim.getStatusCode() == 0) {
							// The order number is kept in mInfoData so payBackPage can pass it to
							// the success screen later; the payment screen gets the price the
							// server returned, parsed as a float.
							activity.mInfoData.orderNo = apim.getEntity().result.orderNo;
							PaymentNewActivity.open(activity, activity.mInfoData.orderNo , "支付房租" , Float.parseFloat(apim.getEntity().result.price), true);
						} else if (apim.getStatusCode() == -7){
							Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
						}else if (apim.getStatusCode() == -2){
							Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
						}else if (apim.getStatusCode() == -1002){
						}else if (apim.getStatusCode() == -8){
							Toast.makeText(activity, "不能对自己使用租房补贴", Toast.LENGTH_SHORT).show();
						}else if (apim.getStatusCode() == -2006) {
							Toast.makeText(activity, R.string.check_one_wrong, Toast.LENGTH_SHORT).show();
						}else if(apim!=null && apim.getStatusCode()==-2016){
							Toast.makeText(activity, R.string.check_submit_limit, Toast.LENGTH_SHORT).show();
							return;
						}else {
							Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
					}
					// Success again means only that no exception arrived.
					notifyLoadEnd(apie == null);
				}

			}
		}

	}

}
