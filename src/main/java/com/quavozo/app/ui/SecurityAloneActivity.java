/*
 * Collects a deposit amount, a rental end date and three photographs, computes a service fee from
 * the deposit, and submits everything to obtain an order. Super VIPs trigger an allowance query
 * whose result, through getVipJurisdiction, can zero the fee in geFirstPay. Each upload button
 * records a picture type and target ImageView, then submit() opens a camera/gallery picker;
 * onActivityResult, a confirmation dialog and startAddPicture lead to PictureUploadApiCallback,
 * which stores the returned URL by target icon. The submit button runs initData, which validates
 * and fills mInfo before OnlineLoader sends it. mGuid links the uploads to that submission.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.PerfectInformationApi;
import com.quavozo.app.api.impl.SelectVipJurisdictionApi;
import com.quavozo.app.api.impl.UploadLogoApi;
import com.quavozo.app.api.impl.entity.PerfectInformationEntity;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.VipJurisdiction;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.wheel.OnWheelChangedListener;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;
import com.quavozo.app.widget.wheel.adapter.NumericWheelAdapter;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportData;
import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.BitmapUtil;
import support.vx.util.ContextUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;
import support.vx.widget.photoview.PhotoView;

public class SecurityAloneActivity extends SupportActivity {
	/**
	 * Read from the demand-id extra; copied into mInfo.demandId, and in onActivityResult a
	 * non-empty value means returning RESULT_OK instead of opening the success screen.
	 */
	private String Id;
	/**
	 * Static so the static OnlineLoader can read it without an activity reference; each
	 * onCreateSupport overwrites it, and it is only sent when non-empty.
	 */
	private static String houseId;
	private SupportBar mSupportBar;
	private TextView mShowBill;
	private TextView mShowAgreement;
	private TextView mEndDate;
	private TextView mPrice;
	private TextView mSubmit;
	private TextView mAgreement;
	private CheckBox mCheckBox;
	private EditText mDeposit;
	private ImageView mOpenSecurity;
	private MainData mData = (MainData) MainData.getInstance();
	private HouseDateWheelViewDialog mHouseDateWheelViewDialog;
	private PerfectInformationEntity mInfo;
	private View mVip;
	private View mEndDateLayout;
	/**
	 * Fee computed by geFirstPay as deposit times rate; shown in mPrice and passed to
	 * PaymentActivity formatted with two decimals. Starts at 0 until a deposit is typed.
	 */
	private float mPriceStr;
	/**
	 * Set only for super VIPs in onCreateSupport; switches geFirstPay from the 0.2 rate to 0.15.
	 */
	private boolean isVip;
	/**
	 * Derived from yjNum in getVipJurisdiction; while true, geFirstPay sets the fee to 0 whatever
	 * the deposit.
	 */
	private boolean mVipJurisdiction;
	private ImageView mUploadBill;
	private ImageView mUploadContract;
	private ImageView mUploadAgreement;
	/**
	 * Temporary .jpg created by submit(); the camera intent writes into it and the take-picture
	 * path uploads it.
	 */
	private File mFileToTakePicture;
	/**
	 * Picker dialog title, set by the upload button handlers right after submit() is called and
	 * read when the posted runnable builds UploadImageDialog.
	 */
	private String mUploadTitle;
	private Bitmap mBitmapToUpload;
	private User mUser;
	/**
	 * One random value per activity creation, sent with every picture upload and with the final
	 * submission so the server can associate them.
	 */
	private String mGuid;
	/**
	 * Picture type and target ImageView for the next upload; startAddPicture copies both into an
	 * UploadPic and then clears them, so each selection serves exactly one upload.
	 */
	private String mPictureType;
	private ImageView mIcon;
	/**
	 * Covers the screen for super VIPs from onCreateSupport until onShowDetailEnd hides it.
	 */
	private View mLoadingCovering;

	/**
	 * Set by PictureUploadApiCallback on a successful upload according to which ImageView was the
	 * target; initData refuses to submit while any of the three is empty.
	 */
	private String mBillUrl;
	private String mContractUrl;
	private String mAgreementUrl;

	/**
	 * Sample images on the host shown full screen through ShowImage when the matching "show" text
	 * is tapped.
	 */
	private String mImageBill = Host.getPHPAddress() + "doc/%E4%BA%A4%E5%89%B2%E5%8D%95%E6%89%AB%E6%8F%8F%E7%89%88.jpg";
	private String mImageAgreement = Host.getPHPAddress() + "doc/%E6%8A%BC%E9%87%91%E4%BF%9D%E9%9A%9C%E5%8D%8F%E8%AE%AE%E7%A4%BA%E4%BE%8B.jpg";

	/**
	 * Distinguish gallery and camera results in onActivityResult; any other request code with
	 * RESULT_OK, such as code 1 used for PaymentActivity, falls to the final branch.
	 */
	private static final int REQUEST_CODE_GALLERY = 3;
	private static final int REQUEST_CODE_TAKE_PICTURE = 6;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		Id = getIntent().getStringExtra("extra_buy_service_demand_id");
		houseId = getIntent().getStringExtra("extra_buy_service_house_id");
		// Generated before any upload can start, so every picture and the submission carry the
		// same value.
		mGuid = UUIDUtil.randomUUID();
		setContentView(R.layout.activity_perfect_information);
		mInfo = new PerfectInformationEntity();
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("押金保障-完善资料");

		mLoadingCovering = findViewByID(R.id.loadingCovering);

		mShowBill = (TextView) findViewByID(R.id.showBill);
		mShowAgreement = (TextView) findViewByID(R.id.showAgreement);
		mEndDate = (TextView) findViewByID(R.id.endDate);
		mDeposit = (EditText) findViewByID(R.id.deposit);
		mOpenSecurity = (ImageView) mSupportBar.findViewByID(R.id.openSecurity);
		mPrice = (TextView) findViewByID(R.id.price);
		mCheckBox = (CheckBox) findViewByID(R.id.agreementCheck);
		mAgreement = (TextView) findViewByID(R.id.agreement);
		mEndDateLayout = findViewByID(R.id.endDateLayout);
		mSubmit = (TextView) findViewByID(R.id.sumbit);
		mVip = findViewByID(R.id.vip);
		mUploadBill = (ImageView) findViewByID(R.id.uploadBill);
		mUploadContract = (ImageView) findViewByID(R.id.uploadContract);
		mUploadAgreement = (ImageView) findViewByID(R.id.uploadAgreement);
		mUser = mData.getUserData().getLoginUser(false);
		// mPriceStr is still 0 here, so the initial text shows ￥0.00 (String.format("%.2f", 0f)
		// gives "0.00") until geFirstPay replaces it.
		String infoText = "<font color='#999999'>押金保障服务费：</font>" + "<br>" + "<font color='#999999'>共计</font>"
				+ "<b><big><font color='#ff9090'>￥" + String.format("%.2f", mPriceStr) + "</font></big></b>";
		mPrice.setText(Html.fromHtml(infoText));

		mShowBill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowImage(mImageBill);
			}
		});
		mShowAgreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowImage(mImageAgreement);
			}
		});

		// submit() only posts work; the dialog that reads mUploadTitle is built in a later posted
		// runnable, after the three fields below have been assigned. The same pattern holds for
		// the other two upload buttons.
		mUploadBill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
				mUploadTitle = "选择上传物业交割单";
				mIcon = mUploadBill;
				mPictureType = "HOUSEPROPERTY";
			}
		});
		mUploadAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
				mUploadTitle = "选择上传押金保障协议";
				mIcon = mUploadAgreement;
				mPictureType = "RENTHOUSEDOCUMENTWITHSIGN";
			}
		});
		mVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecurityAloneActivity.this, VipIntroductionActivity.class);
				startActivity(intent);
			}
		});

		mOpenSecurity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecurityAloneActivity.this, SecurityAgreementActivity.class);
				startActivity(intent);
			}
		});

		mUploadContract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
				mUploadTitle = "选择上传房产证";
				mIcon = mUploadContract;
				mPictureType = "PROPERTYDELIVERY";
			}
		});

		mEndDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap and always starts at today's date, not at the
				// previously chosen one.
				mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(getContext(), mEndDate, "房屋到期时间");
				mHouseDateWheelViewDialog.show();
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initData runs only when a login user is returned; otherwise nothing is validated
				// or sent.
				User user = mData.getUserData().getLoginUser(true);
				if (user != null) {
					initData();
				}
			}
		});

		mDeposit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count == 8) {
					Toast.makeText(getContext(), "押金最多输入8位", Toast.LENGTH_SHORT).show();
				}
				// Recomputes the fee on every edit so the displayed total follows the typed
				// deposit.
				geFirstPay();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Super VIPs get the lower rate, and the covering view stays up until the allowance query
		// ends.
		if (!EmptyUtil.isEmpty(mUser)) {
			if (mUser.isSuperVip()) {
				mLoadingCovering.setVisibility(View.VISIBLE);
				isVip = true;
				mVip.setVisibility(View.GONE);
				loadVipJurisdiction();
			}
		}

	}

	/**
	 * Queries the allowance for the logged-in user; the outcome reaches onShowDetailEnd through
	 * DetailCallback.
	 */
	private void loadVipJurisdiction() {
		SelectVipJurisdictionApi api = new SelectVipJurisdictionApi(this);
		api.setUserId(mData.getUserData().getLoginUser(false).userId);
		api.execute(new DetailCallback(this));
	}

	/**
	 * Static with a weak reference so a pending request does not keep a finished activity alive;
	 * each callback is dropped once the activity has been collected.
	 */
	private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<VipJurisdiction> {

		private WeakReference<SecurityAloneActivity> mActivity;

		public DetailCallback(SecurityAloneActivity activity) {
			mActivity = new WeakReference<SecurityAloneActivity>(activity);
			setFlagShow(7);
		}

		@Override
		protected void onShowLoading(ApiResponse<VipJurisdiction> result, Exception exception, SocketApiResponse.SARespFrom from) {
			SecurityAloneActivity activity = mActivity.get();
			if (activity != null) {
				activity.onShowDetailLoading(result, exception, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<VipJurisdiction> result, ProgressInfo progressInfo, Exception exception,
				SocketApiResponse.SARespFrom from) {
			SecurityAloneActivity activity = mActivity.get();
			if (activity != null) {
				activity.onShowDetailProgress(result, progressInfo, exception, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<VipJurisdiction> result, Exception exception, SocketApiResponse.SARespFrom from) {
			SecurityAloneActivity activity = mActivity.get();
			if (activity != null) {
				activity.onShowDetailEnd(result, exception, from);
			}
		}
	}

	private void onShowDetailLoading(ApiResponse<VipJurisdiction> result, Exception exception, SocketApiResponse.SARespFrom from) {

	}

	private void onShowDetailProgress(ApiResponse<VipJurisdiction> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

	}

	/**
	 * The covering view is hidden on any outcome; the allowance is applied only on status 0 with
	 * an entity.
	 */
	private void onShowDetailEnd(ApiResponse<VipJurisdiction> result, Exception exception, SocketApiResponse.SARespFrom from) {
		mLoadingCovering.setVisibility(View.GONE);
		if (result != null) {
			ApiResponse.Entity<VipJurisdiction> entity = result.getEntity();
			if (entity != null) {
				if (result.getStatusCode() == 0) {
					VipJurisdiction vJurisdiction = entity.result;
					// Passes the server's count string on; getVipJurisdiction decides whether the
					// fee becomes zero.
					getVipJurisdiction(vJurisdiction.yjNum);
				}
			}
		}

	}

	/**
	 * An empty yjNum leaves mVipJurisdiction unchanged (false by default); "0" sets it false and
	 * any other text, for example "2", sets it true. The fee is not recomputed here, so the change
	 * shows on the next geFirstPay call from a text edit or onResume.
	 */
	private void getVipJurisdiction(String yjNum) {
		if (!EmptyUtil.isEmpty(yjNum)) {
			mVipJurisdiction = !"0".equals(yjNum);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the fee when returning to this screen, for example after the allowance has
		// changed mVipJurisdiction.
		geFirstPay();

	}

	/**
	 * Creates the temporary picture file off the UI thread, then shows the picker on the UI
	 * handler. A creation exception is only printed, and the dialog is shown only when
	 * mFileToTakePicture is non-null.
	 */
	private void submit() {
		mHandlerBackground.post(new Runnable() {
			@Override
			public void run() {

				try {
					mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile(
							"sd卡未正确安装，不能使用上传图片功能", ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mFileToTakePicture != null) {
					mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							UploadImageDialog dialog = new UploadImageDialog(mUploadTitle);
							dialog.show();
						}
					});
				}
			}
		});

	}

	/**
	 * With the allowance the fee is 0; otherwise rate 0.2, or 0.15 for VIPs, times the
	 * whole-number deposit. Example: deposit "3000" gives 3000 × 0.2 = 600.00, or 3000 × 0.15 =
	 * 450.00 for a VIP. An empty deposit leaves mPriceStr and the text as they were.
	 */
	private void geFirstPay() {
		if (mVipJurisdiction) {
			mPriceStr = 0;
		} else {
			String depost = mDeposit.getText().toString();
			if (!EmptyUtil.isEmpty(depost)) {
				float rates = 0.2f;
				if (isVip) {
					rates = 0.15f;
				}
				mPriceStr = Long.parseLong(depost) * rates;
				String infoText = "<font color='#999999'>押金保障服务费：</font>" + "<br>" + "<font color='#999999'>共计</font>"
						+ "<b><big><font color='#ff9797'>￥" + String.format("%.2f", mPriceStr) + "</font></big></b>";
				mPrice.setText(Html.fromHtml(infoText));
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first failure shows its toast and stops: end date,
	 * deposit, end date not before today, the three photo URLs, then the agreement checkbox. Only
	 * when all pass is mInfo filled and OnlineLoader started.
	 */
	private void initData() {
		String endDate = mEndDate.getText().toString();
		String deposit = mDeposit.getText().toString();
		if (EmptyUtil.isEmpty(endDate)) {
			Toast.makeText(getContext(), "未选择租房到期时间", Toast.LENGTH_LONG).show();
		} else if (EmptyUtil.isEmpty(deposit)) {
			Toast.makeText(getContext(), "未填写押金", Toast.LENGTH_LONG).show();
		} else {
			// Today is formatted and reparsed with the same pattern so its time of day is dropped;
			// an end date equal to today gives m = 0 and is accepted, while an earlier one gives m
			// > 0 and is rejected.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String str1 = sdf.format(new Date());
			long m = 0;
			try {
				Date d1 = sdf.parse(str1);
				Date d2 = sdf.parse(endDate);
				m = d1.getTime() - d2.getTime();
				if (m > 0) {
					Toast.makeText(getContext(), "只能选择今日之后的日期", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (ParseException e) {
				// A parse failure is only printed, and validation continues with the photo checks.
				e.printStackTrace();
			}
			if (EmptyUtil.isEmpty(mBillUrl)) {
				Toast.makeText(getContext(), "您的物业交割单照片没有上传", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(mContractUrl)) {
				Toast.makeText(getContext(), "您的房产证照片没有上传", Toast.LENGTH_LONG).show();
			} else if (EmptyUtil.isEmpty(mAgreementUrl)) {
				Toast.makeText(getContext(), "您的押金保障协议照片没有上传", Toast.LENGTH_LONG).show();
			} else if (!mCheckBox.isChecked()) {
				Toast.makeText(getContext(), "请同意优居押金保障协议", Toast.LENGTH_LONG).show();
			} else {
				// Only these six fields are filled here; the other fields startAssestApi sends
				// keep whatever values PerfectInformationEntity starts with.
				mInfo.demandId = Id;
				mInfo.deposit = deposit;
				mInfo.endDate = endDate;
				mInfo.mobile = mData.getUserData().getLoginUser(false).mobile;
				mInfo.guid = mGuid;
				mInfo.userId = mData.getUserData().getLoginUser(false).userId;
				// A fresh loader per tap, so its once-only guard applies to this submission alone.
				new OnlineLoader(this).execute();
			}
		}

	}

	/**
	 * Runs one submission with a modal dialog that shows progress and, on network failure, a retry
	 * button. mIsLoading and mIsLoadSuccess are guarded by the instance lock.
	 */
	private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

		private WeakReference<SecurityAloneActivity> mActivityRef;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;

		public OnlineLoader(SecurityAloneActivity supportActivity) {
			setFlagShow(7);
			mActivityRef = new WeakReference<SecurityAloneActivity>(supportActivity);
		}

		private SecurityAloneActivity getPerfectInformationActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * Throws if a load is still running and does nothing once a load has succeeded; otherwise
		 * marks loading and opens the dialog.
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
		 * Must follow exactly one execute, or it throws. The dialog reference and weak view
		 * references are cleared under the lock, and the dismiss happens outside it.
		 */
		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = success;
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
		 * The request is started from the dialog's onCreate, so the weak view references exist
		 * before any callback uses them. Back and outside touches are disabled; only the cancel
		 * button reaches the OnCancelListener, which ends the load as failed.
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

					startAssestApi();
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
		 * Hides retry, then copies mInfo into the request. Rent price reuses firstYearRent, and
		 * the user name falls back to userName when realName is empty.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			SecurityAloneActivity activity = getPerfectInformationActivity();
			if (activity != null) {
				PerfectInformationApi api = new PerfectInformationApi(this);
				api.setDemandId(activity.mInfo.demandId);
				if (!EmptyUtil.isEmpty(houseId)) {
					api.setHouseId(houseId);
				}
				api.setDeposit(activity.mInfo.deposit);
				api.setEndDate(activity.mInfo.endDate);
				api.setFirstYearRent(activity.mInfo.firstYearRent);
				api.setGuid(activity.mInfo.guid);
				api.setLandlord(activity.mInfo.landlord);
				api.setLandlordMobile(activity.mInfo.landlordMobile);
				api.setMobile(activity.mInfo.mobile);
				api.setMortgage(activity.mInfo.mortgage);
				api.setPay(activity.mInfo.pay);
				api.setPayDay(activity.mInfo.payDay);
				api.setRentPrice(activity.mInfo.firstYearRent);
				api.setSecondYearRent(activity.mInfo.secondYearRent);
				api.setStartDate(activity.mInfo.startDate);
				api.setFirstPay(activity.mInfo.firstPay);
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
				String name = activity.mData.getUserData().getLoginUser(false).realName;
				if (EmptyUtil.isEmpty(name)) {
					name = activity.mData.getUserData().getLoginUser(false).userName;
				}
				api.setUserName(name);
				api.setCardNum(activity.mInfo.cardNum);
				api.setBankName(activity.mInfo.bankName);
				api.execute(this);
			}
		}

		/**
		 * A network exception keeps the dialog open with retry, without ending the load.
		 * Otherwise, status 0 with an empty orderNo opens the success screen and finishes; a
		 * non-empty orderNo opens payment; -3027 and a null result only toast. Every non-network
		 * case ends the load, successful when there was no exception, but only while the activity
		 * is still reachable.
		 */
		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {

			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				SecurityAloneActivity activity = getPerfectInformationActivity();
				if (activity != null) {
					if (result != null) {
						if (result.getStatusCode() == 0) {
							String orderNo = result.getEntity().result.orderNo;

							if (EmptyUtil.isEmpty(orderNo)) {
								Intent intent = new Intent(activity, SecuritySuccessfulActivity.class);
								activity.startActivity(intent);
								activity.finish();
							} else {
								Intent intent = new Intent(activity, PaymentActivity.class);
								intent.putExtra("extra_orderNo", orderNo);
								intent.putExtra("extra_payment_price_info", "押金保障服务费:");
								intent.putExtra("extra_payment_price_num", String.format("%.2f", activity.mPriceStr));
								// Request code 1 is handled by the final RESULT_OK branch of
								// onActivityResult.
								activity.startActivityForResult(intent, 1);
							}

						} else if (result.getStatusCode() == -3027) {
							Toast.makeText(activity, "该需求已开通押金保障服务", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
					}
					notifyLoadEnd(exception == null);

				}

			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception,
				SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// A zero percentage keeps the plain "in progress" text instead of showing 0%.
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			}
		}

		/**
		 * Becomes false once the activity is gone or unavailable, or once notifyLoadEnd has
		 * cleared mDialog.
		 */
		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}
	}

	/**
	 * Date picker with year, month and day wheels. mCurrItem holds the picked date as text, and OK
	 * copies it into the target TextView.
	 */
	private class HouseDateWheelViewDialog {
		private FreeDialog mHouseMoreDialog;
		private Context mContext;
		private String mCurrItem;
		private int mCurYear = 80;
		private int mCurMonth = 5;
		private int mCurDay = 14;
		private WheelView mMonthWheelView;
		private WheelView mYearWheelView;
		private WheelView mDayWheelView;
		private DateNumericAdapter mDayAdapter;
		private DateNumericAdapter mMonthAdapter;
		private DateNumericAdapter mYearAdapter;
		private TextView mDialogTitleText;
		private View mOkBtn;
		private View mCancelBtn;
		private TextView mTextView;
		private String mTitle;

		/**
		 * Seeds mCurrItem with today in yyyy-MM-dd, which initWheelViewData parses to position the
		 * wheels.
		 */
		public HouseDateWheelViewDialog(Context context, TextView textView, String title) {
			super();
			this.mContext = context;
			mTextView = textView;
			mTitle = title;

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			mCurrItem = str;
		}

		private void show() {
			initDialog();
		}

		/**
		 * initView runs from the dialog's onCreate, so findViewByID sees the inflated layout.
		 */
		private void initDialog() {
			mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_pre_rent_date) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					HouseDateWheelViewDialog.this.initView();
				}
			};
			mHouseMoreDialog.setCanceledOnTouchOutside(true);
			mHouseMoreDialog.show();
		}

		private void initView() {
			mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText(mTitle);
			initWheelViewData();
			mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHouseMoreDialog.dismiss();
				}
			});
			mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHouseMoreDialog.dismiss();
					Toast.makeText(getContext(), mCurrItem, Toast.LENGTH_SHORT).show();
					mTextView.setText(mCurrItem);
				}
			});
		}

		private void initWheelViewData() {
			mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
			mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
			mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);

			final Calendar calendar = Calendar.getInstance();
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
					mYearAdapter.forceUpdate();
					mMonthAdapter.forceUpdate();
				}
			};

			int curYear = calendar.get(Calendar.YEAR);
			if (mCurrItem != null && mCurrItem.contains("-")) {
				String[] str = mCurrItem.split("-");
				// the year wheel starts 100 years before the current year
				mCurYear = 100 - (curYear - Integer.parseInt(str[0]));
				mCurMonth = Integer.parseInt(str[1]) - 1;
				mCurDay = Integer.parseInt(str[2]) - 1;
			}

			// Month values 1 to 12 at indices 0 to 11.
			mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
			mMonthWheelView.setViewAdapter(mMonthAdapter);
			mMonthWheelView.setCurrentItem(mCurMonth);
			mMonthWheelView.addChangingListener(listener);

			// Years Y - 100 through Y + 100, so index 100 is the current year.
			mYearAdapter = new DateNumericAdapter(mContext, curYear - 100, curYear + 100, 80, mYearWheelView);
			mYearWheelView.setViewAdapter(mYearAdapter);
			mYearWheelView.setCurrentItem(mCurYear);
			mYearWheelView.addChangingListener(listener);

			// The first call builds a day adapter sized for the chosen month so the setCurrentItem
			// below lands in range. The second call clamps the day and rebuilds mCurrItem from the
			// final wheel positions.
			updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
			mDayWheelView.setCurrentItem(mCurDay);
			updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
			mDayWheelView.addChangingListener(listener);

		}

		/**
		 * Builds the day adapter for the selected year and month, clamps the day index, and
		 * rewrites mCurrItem.
		 */
		private void updateDays(WheelView year, WheelView month, WheelView day) {

			Calendar calendar = Calendar.getInstance();
			// Setting the day to 1 before changing the month keeps a current day such as the 31st
			// from rolling the calendar into the next month when a shorter month is set.
			calendar.set(Calendar.DAY_OF_MONTH, 1);

			// The year becomes Y + index, so index 100 gives Y + 100; the years value below
			// subtracts 100 again, giving Y + index - 100 as the picked year.
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
			calendar.set(Calendar.MONTH, month.getCurrentItem());
			final int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, day);
			day.setViewAdapter(mDayAdapter);

			// Example: day index 30 (the 31st) in a 30-day month gives min(30, 31) = 30, so index
			// 29, the 30th.
			int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
			day.setCurrentItem(curDay - 1, true);
			int years = calendar.get(Calendar.YEAR) - 100;
			// No zero padding: year Y, month index 4 and day index 8 give "Y-5-9".
			mCurrItem = years + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
		}

		/**
		 * Shows the selected row at text size 18 and the others at 12. forceUpdate makes the wheel
		 * redraw so the sizes follow the selection after changes.
		 */
		private class DateNumericAdapter extends NumericWheelAdapter {

			int currentItem;
			int currentValue;
			private WheelView mWheelView;

			public DateNumericAdapter(Context context, int minValue, int maxValue, int current, WheelView wheelView) {
				super(context, minValue, maxValue);
				this.currentValue = current;
				setTextSize(24);
				this.mWheelView = wheelView;
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
				view.setTypeface(Typeface.SANS_SERIF);
			}

			@Override
			public CharSequence getItemText(int index) {
				this.currentItem = index;
				return super.getItemText(index);
			}

			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {
				View view = super.getItem(index, convertView, parent);
				TextView text = (TextView) view;

				// The size is chosen from the wheel's live current item, which is why forceUpdate
				// is called after every change.
				int currentItem = mWheelView.getCurrentItem();
				if (currentItem == index) {
					text.setTextSize(18);
				} else {
					text.setTextSize(12);
				}
				return view;
			}

			public void forceUpdate() {
				notifyDataInvalidatedEvent();
			}
		}
	}

	/**
	 * Offers camera or gallery; the listener compares the chosen text with the same two strings in
	 * mDataArray, so the two must stay identical.
	 */
	public class UploadImageDialog {

		String[] mDataArray = { "拍照上传", "相册选择" };
		String mTitle;
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		private final Context mContext = getContext();

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
			@Override
			public void onWheelViewOk(int currentItem, String content) {

				if ("拍照上传".equals(content)) {
					selectPhotograph();
				}
				if ("相册选择".equals(content)) {
					selectAlbum();
				}

			}

			@Override
			public void onWheelViewCancel() {
			}
		};

		public UploadImageDialog(String text) {
			mTitle = text;
			// Starts on index 0, the camera option.
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150));
		}

		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
		}

		public List<String> addDataList(String[] arr) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
			return list;
		}
	}

	/**
	 * The gallery returns a content Uri under REQUEST_CODE_GALLERY, which leads to
	 * tryAddPicture(Uri).
	 */
	private void selectAlbum() {
		Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
		intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
	}

	/**
	 * EXTRA_OUTPUT makes the camera write into mFileToTakePicture, the file later uploaded;
	 * submit() must have created it first.
	 */
	private void selectPhotograph() {
		Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
		startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
	}

	/**
	 * The confirmation dialog uploads mFileToTakePicture, the same file onActivityResult passes in
	 * here.
	 */
	private void tryAddPicture(File pictureFile) {
		PictuerDialog dialog = new PictuerDialog("图片上传", "是否上传本图片");
		dialog.show();
	}

	private void tryAddPicture(Uri pictureFile) {
		PictureDialogUri dialog = new PictureDialogUri("图片上传", "是否上传本图片", pictureFile);
		dialog.show();
	}

	/**
	 * Yes/no confirmation whose OK uploads mFileToTakePicture. Views are looked up in initView,
	 * which runs from the dialog's onCreate.
	 */
	private class PictuerDialog {

		protected FreeDialog mDialog;

		private TextView mTitle;

		private TextView mMessage;

		protected View mOkBtn;

		protected View mCancelBtn;

		private String mTitleStr;

		private String mMessageStr;

		public PictuerDialog(String mTitleStr, String mMessageStr) {
			this.mTitleStr = mTitleStr;
			this.mMessageStr = mMessageStr;
		}

		public void show() {
			mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					PictuerDialog.this.initView();

				}

			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}

		public void dismiss() {
			mDialog.dismiss();
		}

		protected void initView() {
			mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
			mMessage = (TextView) mDialog.findViewByID(R.id.message);
			mOkBtn = mDialog.findViewByID(R.id.okBtn);
			mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
			mTitle.setText(mTitleStr);
			mMessage.setText(mMessageStr);
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAddPicture(mFileToTakePicture);
					mBitmapToUpload = null;
					mDialog.dismiss();
				}
			});
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();

				}
			});
		}
	}

	/**
	 * Replaces the OK listener set by super.initView, so OK uploads the Uri instead of the camera
	 * file.
	 */
	private class PictureDialogUri extends PictuerDialog {
		private final Uri mUri;

		public PictureDialogUri(String titleStr, String messageStr, Uri uri) {
			super(titleStr, messageStr);
			mUri = uri;
		}

		@Override
		protected void initView() {
			super.initView();
			mOkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startAddPicture(mUri);
					mBitmapToUpload = null;
					mDialog.dismiss();
				}

			});
		}
	}

	/**
	 * Snapshots the current type and target icon, clears them, and starts the upload through
	 * deletePic.
	 */
	private void startAddPicture(File imageFile) {
		Logx.d("开始上传图片 file size:" + imageFile.length());
		Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();

		UploadPic pic = new UploadPic();
		pic.guid = mGuid;
		pic.picType = mPictureType;
		pic.picPath = imageFile.getAbsolutePath();
		pic.icon = mIcon;
		mPictureType = null;
		mIcon = null;
		new PictureUploadApiCallback(this, pic).deletePic();

	}

	/**
	 * Either picPath or picUri is set at creation. For a Uri, handleUriToFile fills picPath after
	 * copying the content to a temporary file.
	 */
	private class UploadPic {
		public String picPath;
		public String guid;
		public String picType;
		public ImageView icon;
		public Uri picUri;
	}

	private void startAddPicture(Uri imageFile) {
		Logx.d("开始上传图片 file uri:" + imageFile);
		Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();

		UploadPic pic = new UploadPic();
		pic.guid = mGuid;
		pic.picType = mPictureType;
		pic.picUri = imageFile;
		pic.icon = mIcon;
		mPictureType = null;
		mIcon = null;
		new PictureUploadApiCallback(this, pic).deletePic();

	}

	/**
	 * Uploads one picture with the same guard, dialog and retry pattern as OnlineLoader. On
	 * success it records the URL on the activity field that matches the target icon.
	 */
	private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {

		private WeakObject<SecurityAloneActivity> mActivity;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;
		private UploadPic mPic;

		public PictureUploadApiCallback(SecurityAloneActivity housePhotoActivity, UploadPic pic) {
			mActivity = WeakObject.create(housePhotoActivity);
			mPic = pic;
			setFlagShow(7);
		}

		private SecurityAloneActivity getKeywordsSelectorActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		public void deletePic() {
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

		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("上传结束或者尚未开始");
				}
				mIsLoadSuccess = success;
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
			mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) findViewByID(R.id.title)).setText("上传照片");
					TextView dialogText = (TextView) findViewByID(R.id.text);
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
							startLoadCityArea();
						}
					});

					startLoadCityArea();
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
		 * A gallery Uri has to be copied into a local file first; a camera picture already has a
		 * path and uploads directly.
		 */
		private void startLoadCityArea() {
			mDialogBtnRetry.get().setVisibility(View.GONE);

			if (mPic.picUri != null) {
				handleUriToFile();
			} else {
				UploadLogoApi api = new UploadLogoApi(this);
				api.setGuid(mPic.guid);
				api.setMaxnum(1);
				api.setPictureType(mPic.picType);
				api.setFilePath(mPic.picPath);
				api.execute(this);
			}

		}

		/**
		 * Copies the content into an inner .png on a background runnable, then starts the upload
		 * from there. Any exception is handed back to onShowEnd on the UI thread, the same path a
		 * failed request takes.
		 */
		private void handleUriToFile() {
			SupportData.getInstance().postBackgroundRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						Context context = ContextUtil.getApplicationContext();
						File tmpFile = SupportData.getInstance().getInnerTmpDirData().createInnerTmpFile(".png");
						InputStream is = null;
						try {
							is = context.getContentResolver().openInputStream(mPic.picUri);
							IoUtil.copy(is, tmpFile, PictureUploadApiCallback.this, null);
						} finally {
							IoUtil.close(is);
						}
						mPic.picPath = tmpFile.getAbsolutePath();
						System.out.println("文件大小" + tmpFile.length());
						UploadLogoApi api = new UploadLogoApi(PictureUploadApiCallback.this);
						api.setGuid(mPic.guid);
						api.setMaxnum(1);
						api.setPictureType(mPic.picType);
						api.setFilePath(mPic.picPath);
						api.execute(PictureUploadApiCallback.this);
					} catch (final Exception e) {
						SupportData.getInstance().postUiRunnable(new Runnable() {
							@Override
							public void run() {
								onShowEnd(null, e, HttpApiResponse.HARespFrom.DISK);
							}
						});
					}
				}
			});
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivity.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponseHttp<Picture> result, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在上传...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在上传..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		/**
		 * A network exception keeps the dialog open for retry. Otherwise, an exception, a null
		 * response, an error flag or an exceeded maximum each toast and end the load. Only status
		 * 200 with neither flag displays the picture and stores its URL.
		 */
		@Override
		protected void onShowEnd(ApiResponseHttp<Picture> response, Exception exception, HttpApiResponse.HARespFrom from) {
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				SecurityAloneActivity activity = getKeywordsSelectorActivity();
				if (activity != null) {
					if (exception != null) {
						exception.printStackTrace();
						Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
						notifyLoadEnd(exception == null);
					} else {
						if (response == null) {
							Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
							notifyLoadEnd(exception == null);
						} else {
							if (response.getStatusCode() == 200) {
								final Picture picture = response.getEntity();
								Logx.d(new Logx.DelayMessage() {
									@Override
									public String getDelayMessage() {
										return picture + "";
									}
								});
								if (picture.isError) {
									Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
									notifyLoadEnd(exception == null);
									return;
								}
								if (picture.isExceedMaxnum) {
									Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
									notifyLoadEnd(exception == null);
									return;
								}
								Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
								ImageLoader.display(picture.url, mPic.icon, BitmapUtil.ScaleType.INSIDE);

								// The target is identified by comparing with the three ImageViews.
								// For example, mIcon = mUploadContract stores mContractUrl, and
								// any icon other than the first two stores mAgreementUrl.
								if (mPic.icon.equals(activity.mUploadBill)) {
									activity.mBillUrl = picture.url;
								} else if (mPic.icon.equals(activity.mUploadContract)) {
									activity.mContractUrl = picture.url;
								} else {
									activity.mAgreementUrl = picture.url;
								}
								notifyLoadEnd(exception == null);
							} else {
								Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
							}
							super.onShowEnd(response, exception, from);
						}
					}
				}
			}
		}
	}

	/**
	 * Gallery and camera results start the confirmation dialog, and cancelled picks do nothing.
	 * Any other request code with RESULT_OK, such as the return from PaymentActivity, passes mInfo
	 * on under "search_info" and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_GALLERY == requestCode) {
			if (RESULT_OK == resultCode) {
				// With RESULT_OK the gallery result is expected to carry a data Uri.
				Uri image = data.getData();
				Logx.d("image uri:" + image.toString());
				tryAddPicture(image);
			}
		} else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
			if (RESULT_OK == resultCode) {
				tryAddPicture(mFileToTakePicture);
			}
		} else if (resultCode == RESULT_OK) {

			// With a demand id the caller receives RESULT_OK; without one the success screen is
			// opened instead.
			if (!EmptyUtil.isEmpty(Id)) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				mData.getTmpMemoryData().putIntentObject(intent, "search_info", mInfo);
				finish();
			} else {
				Intent intent = new Intent(SecurityAloneActivity.this, SecuritySuccessfulActivity.class);
				mData.getTmpMemoryData().putIntentObject(intent, "search_info", mInfo);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Overlays the fragment on the whole content area and adds it to the back stack, so Back
	 * removes it.
	 */
	private void ShowImage(String imageUrl) {
		SupportFragment fragment = new ScaleableImageViewFragment();
		((ScaleableImageViewFragment) fragment).setImageUrl(imageUrl);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
	}

	public static class ScaleableImageViewFragment extends SupportFragment {

		/**
		 * The URL travels in the fragment arguments, which onCreateView reads back under the same
		 * "image_url" key.
		 */
		private void setImageUrl(String imageUrl) {
			Bundle args = new Bundle();
			args.putString("image_url", imageUrl);
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A zoomable PhotoView, centered inside, shows the image loaded from the argument URL.
			PhotoView view = new PhotoView(container.getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ImageLoader.display(getArguments().getString("image_url"), view, 522, 596, BitmapUtil.ScaleType.INSIDE);
			return view;
		}

	}
}
